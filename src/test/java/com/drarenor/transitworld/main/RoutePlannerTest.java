/*
 * Exercises the route planner screen against the test backend: destination suggestions, route
 * results and their expanded segment rows, sharing, the preview dialog, saving searched places,
 * the leave and arrive time picker, the ad banner and the suggestion adapter on its own. setUp
 * starts the backend and resets HomeActivity.savedPlacesStore before each test. open builds the
 * screen from the same extras Home passes and makes its window visible. waitForAnswer waits for
 * the progress bar to hide, and waitForRoutes also requires results. Saved places are read back as
 * JSON from the "drarenor" preferences, and expected clock times are derived from the shown start
 * time, because searches run at the current time.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drarenor.transitworld.TestSupport;
import com.drarenor.transitworld.israel.R;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import places.SavedObjectList;
import util.NetworkMapUtils;

// A tall screen, so that a route expanded into its segment rows is laid out whole.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RoutePlannerTest {
    // Tel Aviv Port and Jaffa Clock Tower: the backend's data join them by bus 5 (2 min walk,
    // 20 min ride, 11 min walk).
    private static final String[] PORT = {"32.0972", "34.7737"};
    /**
     * Coordinates are kept as strings because open passes them to the screen as string extras.
     */
    private static final String[] JAFFA = {"32.0549", "34.7562"};

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // The static store outlives a single test, so it is cleared here. The no-routes test then
        // relies on the screen filling it afresh.
        HomeActivity.savedPlacesStore = null;
    }

    @Test
    public void suggestionPickedAsDestinationSearchesShowsSegmentsSharesPreviewsAndSavesIt() {
        // Opened as Home opens it when located: "Your location" as the start, no destination.
        RoutePlannerActivity planner = open("Your location", PORT, "", null);
        AutoCompleteTextView destination = planner.findViewById(R.id.destination);
        destination.setText("jaf");
        // Three characters are below the filter threshold, so no suggestions are requested; the
        // fourth character makes the text long enough to filter.
        assertFalse(destination.enoughToFilter());
        destination.setText("jaff");
        TestSupport.idleUntil(destination::isPopupShowing);
        // The suggestion list is reached through AutoCompleteTextView's private mPopup field,
        // since the popup is not otherwise exposed.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(destination, "mPopup")).getListView();
        // Idling lays out the popup rows so the first child can be read.
        shadowOf(Looper.getMainLooper()).idle();
        View suggestion = suggestions.getChildAt(0);
        assertNotNull(TestSupport.findText(suggestion, "Jaffa Clock Tower"));
        assertNotNull(TestSupport.findText(suggestion, "Yefet St 2, Jaffa"));
        suggestions.performItemClick(suggestion, 0, 0);
        // A picked suggestion fills the input with its name and address joined by ", ".
        assertEquals("Jaffa Clock Tower, Yefet St 2, Jaffa", destination.getText().toString());

        ExpandableListView routes = waitForRoutes(planner);
        assertEquals(3, routes.getExpandableListAdapter().getGroupCount());
        View group = routes.getChildAt(0);
        String start = text(group, R.id.startTime);
        // 33 minutes is the 2 min walk plus the 20 min ride plus the 11 min walk.
        assertEquals(clock(start, 33), text(group, R.id.endTime));
        assertEquals("33 mins · ₪5.50", text(group, R.id.timeAndCostInfo));

        // Clicking the first group expands it, so its three segment rows become children 1 to 3,
        // right after the group row.
        routes.performItemClick(group, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View walk = routes.getChildAt(1);
        View ride = routes.getChildAt(2);
        View last = routes.getChildAt(3);
        assertEquals(start, text(walk, R.id.startTimeNode));
        assertEquals("Hata'arucha St 10, Tel Aviv", text(walk, R.id.nodeAddress));
        assertEquals("Walk to Tel Aviv Port", text(walk, R.id.instruction));
        assertEquals("Tel Aviv Port", text(ride, R.id.startTimeNode));
        // The ride departs 2 minutes after the start, once the first walk is done, and ends at
        // start + 22 = 2 + 20.
        assertEquals("Departs " + clock(start, 2), text(ride, R.id.nodeAddress));
        assertEquals("5: Elifelet", text(ride, R.id.instruction));
        assertEquals("3 stops (20 min)", text(ride, R.id.otherDetails));
        assertEquals("Platform 1", text(ride, R.id.platformInfo));
        assertEquals(clock(start, 22), text(ride, R.id.endTimeNode));
        assertEquals("Yefet St 2, Jaffa", text(last, R.id.destinationAddress));
        assertEquals(clock(start, 33), text(last, R.id.endTimeNode));
        // The share button is absent from the ride row and the preview button is absent from the
        // last row; both are on the walk row used below.
        assertTrue(ride.findViewById(R.id.shareButton) == null && last.findViewById(R.id.previewButton) == null);

        walk.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(planner).getNextStartedActivity();
        // Sharing goes through a chooser, so the text is in the EXTRA_TEXT of the intent the
        // chooser wraps.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is passed as the failure message, so a mismatch shows what was actually
        // shared.
        assertTrue(shared, shared.startsWith("From Your location to Jaffa Clock Tower\n" + start + " - " + clock(start, 33)));
        assertTrue(shared, shared.contains("Take bus 5 towards Elifelet from Tel Aviv Port"));

        // Without Play services the map view shows what it can; the preview itself does not fail.
        walk.findViewById(R.id.previewButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertNotNull(preview.findViewById(R.id.mapView));
        assertNotNull(TestSupport.findText(preview.getWindow().getDecorView(), "33 mins · ₪5.50"));
        assertFalse(ShadowToast.showedToast("Unable to generate preview."));

        // Your location as the start: only the destination is saved.
        SavedObjectList saved = storedList(planner);
        assertEquals(1, saved.size());
        // Type 0 marks a single saved place; a saved pair has type 1.
        assertEquals(0, saved.get(0).getType());
        assertEquals("Jaffa Clock Tower", saved.get(0).getPlace().getName());
    }

    @Test
    public void savesOnlyNamedPlacesThatAreNotHomeOrWorkAndASavedPairSearches() {
        // Home, stored as the app stores it, is listed; a search to it is not saved.
        RuntimeEnvironment.getApplication().getSharedPreferences("drarenor", 0).edit().putString("StoredSavedObjectData",
                "[{\"type\":0,\"place\":{\"name\":\"Flat\",\"address\":\"Yefet St 2, Jaffa\",\"lat\":32.0549,\"lng\":34.7562,\"type\":\"HOME\"}}]").commit();
        RoutePlannerActivity planner = open("Your location", PORT, "", null);
        ListView savedList = planner.findViewById(R.id.savedObjectItemList);
        View home = savedList.getChildAt(0);
        assertNotNull(TestSupport.findText(home, "Home"));
        savedList.performItemClick(home, 0, 0);
        assertEquals("Home, Yefet St 2, Jaffa", ((TextView) planner.findViewById(R.id.destination)).getText().toString());
        planner.findViewById(R.id.getRoutesButton).performClick();
        waitForRoutes(planner);
        // The count stays at 1, the Home entry itself, so the search to Home added nothing.
        assertEquals(1, storedList(planner).size());

        // A named start to your location saves the start.
        waitForRoutes(open("Tel Aviv Port", PORT, "Your location", JAFFA));
        // Every planner writes to the same preferences file, so reading it through the first
        // planner also sees what the later screens saved.
        SavedObjectList saved = storedList(planner);
        assertEquals(2, saved.size());
        assertEquals("Tel Aviv Port", saved.get(1).getPlace().getName());
        // Two named places are saved as a pair.
        waitForRoutes(open("Tel Aviv Port", PORT, "Jaffa Clock Tower", JAFFA));
        saved = storedList(planner);
        assertEquals(3, saved.size());
        // Type 1 is the pair entry, with start and destination kept as separate places.
        assertEquals(1, saved.get(2).getType());
        assertEquals("Tel Aviv Port", saved.get(2).getPlacePair().getStart().getName());
        assertEquals("Jaffa Clock Tower", saved.get(2).getPlacePair().getDestination().getName());
        // Your location on both ends saves nothing.
        waitForRoutes(open("Your location", PORT, "Your location", JAFFA));
        // The count stays at 3 because nothing was added.
        assertEquals(3, storedList(planner).size());

        // The saved pair, picked from the list, fills both inputs and searches at once.
        planner = open("Your location", PORT, "", null);
        savedList = planner.findViewById(R.id.savedObjectItemList);
        // Index 2 is the third saved entry, the pair saved above.
        View pair = savedList.getChildAt(2);
        assertNotNull(TestSupport.findText(pair, "Tel Aviv Port \u2192 Jaffa Clock Tower"));
        savedList.performItemClick(pair, 2, 2);
        assertEquals("Tel Aviv Port", ((TextView) planner.findViewById(R.id.startLocation)).getText().toString());
        assertEquals("Jaffa Clock Tower", ((TextView) planner.findViewById(R.id.destination)).getText().toString());
        // No search button is clicked here, so routes appearing shows that picking the pair starts
        // the search by itself.
        waitForRoutes(planner);
    }

    @Test
    public void noRoutesShowsTheDialogAndARefusedRequestTheNetworkToastAndNeitherIsSaved() {
        // No line joins the stops nearest to these two.
        RoutePlannerActivity planner = open("Dizengoff Center", new String[]{"32.0754", "34.7753"},
                "Azrieli Center", new String[]{"32.0744", "34.7921"});
        // Only the progress bar is awaited, because this search yields a dialog rather than route
        // rows.
        waitForAnswer(planner);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SweetAlertDialog && dialog.isShowing());
        assertNotNull(TestSupport.findText(dialog.getWindow().getDecorView(), "No transit routes found"));
        assertEquals(View.GONE, planner.findViewById(R.id.routeResults).getVisibility());
        // An empty answer must not be reported as a network problem.
        assertFalse(ShadowToast.showedToast(planner.getString(R.string.slow_or_no_network)));

        // The backend answers 400 to a position that is not a number.
        planner = open("Your location", new String[]{"NaN", "34.7737"}, "Jaffa Clock Tower", JAFFA);
        waitForAnswer(planner);
        assertTrue(ShadowToast.showedToast(planner.getString(R.string.slow_or_no_network)));
        // After a refused request the progress background stays visible, unlike after the empty
        // answer above.
        assertEquals(View.VISIBLE, planner.findViewById(R.id.routeProgressBarBackground).getVisibility());
        // Neither the empty search nor the refused one was saved.
        assertTrue(HomeActivity.savedPlacesStore.isEmpty());
    }

    @Test
    public void pickedLeaveOrArriveTimeGoesIntoTheSearchAndNowResetsIt() {
        RoutePlannerActivity planner = open("Tel Aviv Port", PORT, "Jaffa Clock Tower", JAFFA);
        waitForAnswer(planner);
        TextView time = planner.findViewById(R.id.departureTimeText);
        // Bus 5 leaves the port every 12 minutes from 06:00. Leaving at 08:00 it boards at 08:12.
        pick(planner, "Leave", 8);
        assertEquals("Leave: " + RoutePlannerActivity.getTimeFormat().format(tomorrowAt(8).getTime()), time.getText().toString());
        // The date line is shown only while a picked time is in effect.
        assertTrue(planner.findViewById(R.id.departureDateText).isShown());
        // Walking 2 min to board at 08:12 starts at 08:10, and 08:12 + 20 min + 11 min ends at
        // 08:43.
        assertFirstRoute(planner, "08:10", "08:43");
        // Arriving by 09:00 it boards at 08:24, the last trip in time.
        pick(planner, "Arrive", 9);
        assertEquals("Arrive: " + RoutePlannerActivity.getTimeFormat().format(tomorrowAt(9).getTime()), time.getText().toString());
        // Boarding at 08:24 starts at 08:22 and ends at 08:55, within 09:00; the next trip at
        // 08:36 would end at 09:07.
        assertFirstRoute(planner, "08:22", "08:55");

        planner.findViewById(R.id.timeSetupView).performClick();
        TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Leave now").performClick();
        assertEquals("Leave now", time.getText().toString());
        assertFalse(planner.findViewById(R.id.departureDateText).isShown());
        // Leave now after Arrive leaves at now again: the first trip starts at or after now (within
        // the night's 7 h gap), where an arrive-by search would start it before now.
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        planner.findViewById(R.id.getRoutesButton).performClick();
        LocalTime start = LocalTime.parse(text(waitForRoutes(planner).getChildAt(0), R.id.startTime));
        // floorMod maps the gap into 0 to 1439 minutes, so a start after midnight still counts as
        // after now. For example, now 23:50 and start 00:05 give -1425, which becomes 15. Under
        // 720 means the trip starts at or after now, not before it.
        assertTrue(start + " at " + now, Math.floorMod(Duration.between(now, start).toMinutes(), 1440) < 12 * 60);
    }

    @Test
    public void adStandInsReportNoFillWithoutPremiumAndThePremiumFlagHidesTheAds() {
        RoutePlannerActivity planner = open("Your location", PORT, "", null);
        ViewGroup ads = planner.findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The banner is expected as the container's last child.
        assertTrue(ads.getChildAt(ads.getChildCount() - 1) instanceof MaxAdView);
        // Back on the screen, the banner is replaced, not stacked.
        int children = ads.getChildCount();
        // A pause and resume cycle re-runs the screen's resume path; the unchanged child count
        // shows the banner was not added a second time.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(planner);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(planner);
        assertEquals(children, ads.getChildCount());
        // The layout hides the placeholder; only the no-fill listeners show it.
        assertEquals(View.VISIBLE, planner.findViewById(R.id.anasolute_bannerFocusView).getVisibility());

        // The billing flag is written under the key for this app, and the planner opened next
        // reads it when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("ANASOLUTE_BILLING", 0).edit()
                .putBoolean(NetworkMapUtils.getBillingKey(planner), true).commit();
        planner = open("Your location", PORT, "", null);
        assertEquals(View.GONE, planner.findViewById(R.id.adViewContainer).getVisibility());
        assertEquals(View.GONE, planner.findViewById(R.id.anasolute_bannerFocusView).getVisibility());
    }

    @Test
    public void typingOnKeepsTheShownSuggestionsUntilAnAnswerReplacesThem() {
        Context context = RuntimeEnvironment.getApplication();
        // The adapter gets a queue of its own, so stopping the queue affects only this adapter.
        RequestQueue queue = Volley.newRequestQueue(context);
        PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(context, R.layout.custom_autocomplete_item,
                new LatLng(32.0972, 34.7737), queue);
        adapter.getFilter().filter("jaff");
        TestSupport.idleUntil(() -> adapter.getCount() > 0);
        // Records how many suggestions the first answer produced.
        int shown = adapter.getCount();
        // The stopped queue sends no request, so only the next filter pass can change the list.
        queue.stop();
        AtomicBoolean filtered = new AtomicBoolean();
        // The completion callback fires once the filter pass ends, even though no answer can
        // arrive.
        adapter.getFilter().filter("jaffa", count -> filtered.set(true));
        TestSupport.idleUntil(filtered::get);
        // The count is unchanged: with no new answer, the shown suggestions are kept.
        assertEquals(shown, adapter.getCount());
    }

    private static Calendar tomorrowAt(int hour) {
        // Adding a day first lets Calendar roll the month and year over, for example from the last
        // day of a month; the time is then set to the hour with minutes and seconds at zero.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
        return day;
    }

    // Picks tomorrow at the hour on the tab in the picker, then searches.
    private static void pick(RoutePlannerActivity planner, String tab, int hour) {
        planner.findViewById(R.id.timeSetupView).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The Leave or Arrive tab is found by its visible text, so it depends on the shown label.
        TestSupport.findText(picker, tab).performClick();
        TimePicker time = find(picker, TimePicker.class);
        time.setMinute(0);
        // Minute and hour are set directly on the picker, as a user would set them before pressing
        // OK.
        time.setHour(hour);
        Calendar day = tomorrowAt(hour);
        // The date is set to tomorrow so that the picked hour always lies ahead of the current
        // time.
        find(picker, DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TestSupport.findText(picker, "OK").performClick();
        planner.findViewById(R.id.getRoutesButton).performClick();
    }

    private static void assertFirstRoute(RoutePlannerActivity planner, String start, String end) {
        View group = waitForRoutes(planner).getChildAt(0);
        assertEquals(start, text(group, R.id.startTime));
        assertEquals(end, text(group, R.id.endTime));
    }

    /**
     * Depth-first search that returns the root itself when it matches, otherwise the first match
     * among its descendants in child order, or null if there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The start coordinates are required. Destination coordinates are set only when to is
     * non-null; the address and place id are empty and the location is always marked available.
     */
    private static RoutePlannerActivity open(String start, String[] from, String destination, String[] to) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutePlannerActivity.class);
        intent.putExtra("startPlaceName", start);
        intent.putExtra("startPlaceAddress", "");
        intent.putExtra("startPlaceLat", from[0]);
        intent.putExtra("startPlaceLng", from[1]);
        intent.putExtra("startPlaceId", "");
        intent.putExtra("destinationPlaceName", destination);
        if (to != null) {
            intent.putExtra("destinationPlaceLat", to[0]);
            intent.putExtra("destinationPlaceLng", to[1]);
        }
        intent.putExtra("isMyLocationAvailable", true);
        // windowFocusChanged(true) gives the window focus, which setup alone does not.
        RoutePlannerActivity planner = Robolectric.buildActivity(RoutePlannerActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        // On a device the window manager tells the window it is visible; the suggestion list only
        // drops down in a visible window.
        ReflectionHelpers.callInstanceMethod(planner.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Idling runs the work the screen posted during setup, such as a search that starts on its
        // own.
        shadowOf(Looper.getMainLooper()).idle();
        return planner;
    }

    private static void waitForAnswer(RoutePlannerActivity planner) {
        // The progress bar turns GONE when any answer arrives, whether routes, the no-routes
        // dialog or an error.
        TestSupport.idleUntil(() -> planner.findViewById(R.id.routeProgressBar).getVisibility() == View.GONE);
    }

    private static ExpandableListView waitForRoutes(RoutePlannerActivity planner) {
        waitForAnswer(planner);
        ExpandableListView routes = planner.findViewById(R.id.routeResults);
        // The last toast text is the failure message, so a missing result shows the error the
        // screen reported.
        assertTrue(ShadowToast.getTextOfLatestToast(), routes.isShown() && routes.getChildCount() > 0);
        return routes;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden view fails the check instead of returning text the user cannot see.
        assertTrue(view.isShown());
        return view.getText().toString();
    }

    private static String clock(String time, int minutes) {
        // The time must be in a form LocalTime.parse accepts, such as "08:10". toString prints
        // "HH:mm" when seconds are zero and wraps past midnight, so "23:50" plus 33 gives "00:23".
        return LocalTime.parse(time).plusMinutes(minutes).toString();
    }

    private static SavedObjectList storedList(RoutePlannerActivity planner) {
        String json = planner.getSharedPreferences("drarenor", 0).getString("StoredSavedObjectData", "");
        // With nothing stored the default is an empty string, for which Gson returns null.
        return new Gson().fromJson(json, SavedObjectList.class);
    }
}
