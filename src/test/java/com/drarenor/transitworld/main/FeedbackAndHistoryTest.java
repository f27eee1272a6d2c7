/*
 * Exercises AppUtils paths that show dialogs, write preferences or log analytics, checking results
 * through Robolectric's dialog shadow, the Analytics log tag and the preferences file. Feedback is
 * sent only when the text is non-empty, with the stored token attached. Saved places are filtered
 * on load and written back, and clearing history keeps the home and work entries. One test fixes
 * the name and JSON parameters each analytics event logs. The last one starts the home screen and
 * shows the Firebase token stays empty.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.TestSupport;
import com.drarenor.transitworld.israel.R;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import places.PlaceType;
import places.RouteOption;
import places.SavedObjectList;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndHistoryTest {

    /**
     * Messages logged under one tag so far, in logging order.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("drarenor", 0);
    }

    /**
     * Renders a list as one string: a single place as its name followed by its type, a pair as
     * start>destination, each followed by a space. A place with no type prints null after its
     * name.
     */
    private static String names(SavedObjectList list) {
        StringBuilder text = new StringBuilder();
        for (RouteOption option : list) {
            text.append(option.getType() == 0 ? option.getPlace().getName() + option.getPlace().getType()
                    : option.getPlacePair().getStart().getName() + ">" + option.getPlacePair().getDestination().getName()).append(' ');
        }
        return text.toString();
    }

    @After
    public void forgetSavedPlaces() {
        // savedPlacesStore is static, so without this it would carry into the next test.
        HomeActivity.savedPlacesStore = null;
    }

    @Test
    public void feedbackSendsTextWithTokenThenThanksEmptyCloses() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The token saved here is the one the feedback event must carry.
        prefs(activity).edit().putString("firebase_token", "tok-1").commit();

        AppUtils.showFeedbackDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Sending an empty message only closes the dialog. The latest dialog is still this one, so
        // no thanks dialog appeared.
        dialog.findViewById(R.id.sendButton).performClick();
        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());

        AppUtils.showFeedbackDialog(activity);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.closeButton).performClick();
        assertFalse(dialog.isShowing());
        // Neither the empty send nor the close button logged anything.
        assertEquals(List.of(), logs("Analytics"));

        AppUtils.showFeedbackDialog(activity);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.feedbackMessage)).setText(" Great app ");
        dialog.findViewById(R.id.sendButton).performClick();
        assertFalse(dialog.isShowing());
        // The message is trimmed before logging and sent together with the stored token, and a
        // thanks dialog follows.
        assertEquals(List.of("UserFeedback {\"FeedbackMessage\":\"Great app\",\"FCM_Token\":\"tok-1\"}"), logs("Analytics"));
        SweetAlertDialog thanks = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertEquals(activity.getString(R.string.thanks), thanks.getTitleText());
    }

    @Test
    public void savedPlacesFilteredAndClearingKeepsHomeAndWork() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Gson gson = new Gson();
        // With nothing stored, loading gives an empty list rather than failing.
        assertEquals(0, AppUtils.loadSavedObjects(activity, gson).size());

        String at = "\"lat\":32.1,\"lng\":34.8", place = "{\"type\":0,\"place\":{\"name\":\"";
        String pair = "{\"type\":1,\"placePair\":{\"start\":{\"name\":\"A\"," + at + "},\"destination\":{\"name\":";
        // Six entries: home, work, a place with no coordinates, a pair whose destination has none,
        // a complete pair and an untyped place.
        prefs(activity).edit().putString("StoredSavedObjectData", "[" + place + "H\"," + at + ",\"type\":\"HOME\"}},"
                + place + "W\"," + at + ",\"type\":\"WORK\"}}," + place + "Nowhere\"}}," + pair + "\"B\"}}},"
                + pair + "\"C\"," + at + "}}}," + place + "D\"," + at + "}}]").commit();
        SavedObjectList loaded = AppUtils.loadSavedObjects(activity, gson);
        // The two entries lacking coordinates are dropped, and the filtered list is written back
        // to preferences, as the next check confirms.
        assertEquals("HHOME WWORK A>C Dnull ", names(loaded));
        assertEquals(gson.toJson(loaded), prefs(activity).getString("StoredSavedObjectData", null));

        HomeActivity.savedPlacesStore = loaded;
        // Clearing keeps home and work at the head of the list, both in the static store and in
        // preferences, and shows a notice titled with the clear history string.
        AppUtils.clearHistoryAndNotify(activity);
        assertEquals("HHOME WWORK ", names(HomeActivity.savedPlacesStore));
        assertEquals("HHOME WWORK ", names(AppUtils.loadSavedObjects(activity, gson)));
        SweetAlertDialog notice = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(activity.getString(R.string.clear_history), notice.getTitleText());

        // Work is found in slot 0 too; home only counts in slot 0.
        SavedObjectList reordered = new SavedObjectList();
        reordered.addAll(List.of(loaded.get(1), loaded.get(0), loaded.get(3)));
        AppUtils.saveSavedObjects(activity, reordered);
        HomeActivity.savedPlacesStore = AppUtils.loadSavedObjects(activity, gson);
        // Work now leads and home is second.
        assertEquals("WWORK HHOME Dnull ", names(HomeActivity.savedPlacesStore));
        AppUtils.clearHistoryAndNotify(activity);
        // Clearing this order leaves work alone.
        assertEquals("WWORK ", names(AppUtils.loadSavedObjects(activity, gson)));
    }

    @Test
    public void parameterEventsLogTheirNamesAndParams() {
        AnalyticsEvents.trackDownloadStart("Metro", "m.png");
        AnalyticsEvents.trackDownloadCompleted("Metro", "m.png");
        AnalyticsEvents.trackDownloadFailed("Metro", "m.png", "404");
        AnalyticsEvents.trackCatalogView("Maps");
        AnalyticsEvents.trackSessionStart("App");
        AnalyticsEvents.trackViewOfflineMap("Metro");
        AnalyticsEvents.trackStationDepartures(3, "Home");
        AnalyticsEvents.trackSetHomeStarted(PlaceType.WORK);
        AnalyticsEvents.trackSetHomeCompleted(PlaceType.HOME);
        // Each event is logged as its name plus a JSON object of its parameters, in call order.
        // The station index is written as a number and place types by their enum names.
        assertEquals(List.of(
                "DownloadNetworkMapStart {\"MapDisplayName\":\"Metro\",\"MapUrl\":\"m.png\"}",
                "DownloadNetworkMapCompleted {\"MapDisplayName\":\"Metro\",\"MapUrl\":\"m.png\"}",
                "DownloadNetworkMapFailed {\"MapDisplayName\":\"Metro\",\"MapUrl\":\"m.png\",\"ReasonForFailure\":\"404\"}",
                "OnOfflineMapCatalogView {\"OpenSource\":\"Maps\"}",
                "OnStartNewSession {\"AppName\":\"App\"}",
                "OnViewOfflineMap {\"MapName\":\"Metro\"}",
                "OnViewStationDepartures {\"StationPositionIndex\":3,\"Source\":\"Home\"}",
                "OnSetHomeStarted {\"PlaceType\":\"WORK\"}",
                "OnSetHomeCompleted {\"PlaceType\":\"HOME\"}"), logs("Analytics"));
    }

    @Test
    public void firebaseTokenStaysEmptyWithoutServer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(home.getString(R.string.project_id), FirebaseApp.getInstance().getOptions().getProjectId());
        // The token request finishes asynchronously, so the test idles until it has logged under
        // NOTIFICATIONS before reading the token.
        TestSupport.idleUntil(() -> logs("NOTIFICATIONS").size() >= 1);
        assertEquals("", AppUtils.getFirebaseToken(home));
        AppUtils.ensureFirebaseToken(home);
        // ensureFirebaseToken starts another request, marked by a second log line, and the token
        // is still empty afterwards.
        TestSupport.idleUntil(() -> logs("NOTIFICATIONS").size() >= 2);
        assertEquals("", AppUtils.getFirebaseToken(home));
    }
}
