/*
 * Runs the home screen under Robolectric against the installed timetable, offline and online.
 * Offline, the station list must match the nearby stops computed directly from the timetable
 * reader. A stop opens its departures grouped by line and direction, and each drawer entry leads
 * to its screen, dialog or toast. Location permission and a simulated fix decide the point the
 * list is built around and the start handed to the route planner. Online, the list comes from the
 * backend, and turning the switch off reloads it from the timetable.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarenor.transitworld.TestSupport;
import com.drarenor.transitworld.israel.R;
import com.drarenor.transitworld.main.activities.GenericWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.transit.StationInfo;
import cn.pedant.SweetAlert.SweetAlertDialog;
import transit.gtfs.GtfsReader;
import transit.gtfs.GtfsUtils;
import transit.gtfs.ServiceCalendar;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test reads the timetable database from disk, so it is installed before each one.
        TestSupport.installTimetable(app);
    }

    private static ListAdapter stations(HomeActivity home) {
        // The adapter is null until the screen has loaded its stations, which the online test
        // waits on.
        return ((ListView) home.findViewById(R.id.stationList)).getAdapter();
    }

    /**
     * Clicks the entry at its index in getCityMenus(false), then idles the main looper so work
     * posted by the click has run before the test checks.
     */
    private static void clickDrawer(HomeActivity home, DrawerMenuItem item) {
        ((ListView) home.findViewById(R.id.drawerList)).performItemClick(null, DrawerMenuItem.getCityMenus(false).indexOf(item), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineHomeListsNearbyDeparturesAndAStopOpensItsDeparturesByLineAndDirection() {
        AppUtils.setOnlineMode(app, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        List<String> serviceDays = Arrays.asList(app.getResources().getStringArray(R.array.service_days));
        // The expected list is computed the same way for the current minute, so the comparison
        // holds at whatever time the test runs. The point is passed longitude first, then
        // latitude.
        List<StationInfo> expected = GtfsUtils.nearbyStopInfos(new GtfsReader(app), 34.7818f, 32.0853f,
                ServiceCalendar.dateToMinuteIndex(new Date()), serviceDays);
        ListAdapter adapter = stations(home);
        assertTrue(expected.size() >= 2);
        assertEquals(expected.size(), adapter.getCount());
        int rabin = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals(expected.get(i).name, ((StationInfo) adapter.getItem(i)).name);
            // Remembers Rabin Square's position, which the tracked event and the departures check
            // rely on.
            if (expected.get(i).name.equals("Rabin Square")) rabin = i;
        }
        View row = adapter.getView(rabin, null, home.findViewById(R.id.stationList));
        // The row subtitle shows a departure group as line, arrow and direction followed by a
        // colon.
        assertTrue(((TextView) row.findViewById(R.id.subTitle)).getText().toString().contains("4 \u2192 Dizengoff/Frishman: "));

        ((ListView) home.findViewById(R.id.stationList)).performItemClick(row, rabin, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DeparturesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Rabin Square", intent.getStringExtra(DeparturesActivity.EXTRA_STATION_NAME));
        // The analytics event records the position of the row that was clicked.
        String tracked = "\"StationPositionIndex\":" + rabin;
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith("OnViewStationDepartures")
                && log.msg.contains(tracked)));

        DeparturesActivity departures = Robolectric.buildActivity(DeparturesActivity.class, intent).setup().get();
        ListAdapter groups = ((ListView) departures.findViewById(R.id.mapListView)).getAdapter();
        int expectedGroups = 0;
        // Each direction within a line is one row on the departures screen, so the expected row
        // count is the sum of the direction map sizes.
        for (java.util.TreeMap<String, List<app.transit.Departure>> line : expected.get(rabin).departuresByLineAndDirection.values()) {
            expectedGroups += line.size();
        }
        assertEquals(expectedGroups, groups.getCount());
        View first = groups.getView(0, null, departures.findViewById(R.id.mapListView));
        assertEquals("4", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Dizengoff/Frishman", ((TextView) first.findViewById(R.id.subTitle)).getText().toString());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        AppUtils.setOnlineMode(app, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        clickDrawer(home, DrawerMenuItem.MENU_STATIONS);
        // The stations entry replaces the list with eight stops starting at Ibn Gabirol/Arlozorov.
        // The departures entry then shows four items, the fourth a taxi with its icon.
        assertEquals(8, stations(home).getCount());
        assertEquals("Ibn Gabirol/Arlozorov", ((StationInfo) stations(home).getItem(0)).name);
        clickDrawer(home, DrawerMenuItem.MENU_DEPARTURES);
        assertEquals(4, stations(home).getCount());
        View taxi = stations(home).getView(3, null, home.findViewById(R.id.stationList));
        assertEquals("Taxi", ((TextView) taxi.findViewById(R.id.details)).getText().toString());
        assertEquals(R.drawable.ic_taxi, shadowOf(((android.widget.ImageView) taxi.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        // Back returns to the nearby stops view instead of leaving the screen.
        home.onBackPressed();
        assertEquals(app.getString(R.string.nearby_stops), ((TextView) home.findViewById(R.id.screenTitle)).getText().toString());

        clickDrawer(home, DrawerMenuItem.MENU_BREAK);
        SweetAlertDialog prompt = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.game_title), prompt.getTitleText());
        // Cancelling the game prompt opens departures for the first station, Ibn
        // Gabirol/Arlozorov.
        prompt.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
        Intent nearest = shadowOf(home).getNextStartedActivity();
        assertEquals("Ibn Gabirol/Arlozorov", nearest.getStringExtra(DeparturesActivity.EXTRA_STATION_NAME));
        // The static station is cleared first, so the list checked below is not built from one
        // stored earlier in this test.
        DeparturesActivity.station = null;
        DeparturesActivity offline = Robolectric.buildActivity(DeparturesActivity.class, nearest).setup().get();
        assertTrue(((ListView) offline.findViewById(R.id.mapListView)).getAdapter().getCount() > 0);

        clickDrawer(home, DrawerMenuItem.MENU_GO_PREMIUM);
        // The premium entry only shows a toast saying premium is unavailable.
        assertEquals(app.getString(R.string.premium_unavailable), ShadowToast.getTextOfLatestToast());
        clickDrawer(home, DrawerMenuItem.MENU_CLEAR_HISTORY);
        assertEquals(app.getString(R.string.history_cleared), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        clickDrawer(home, DrawerMenuItem.MENU_TRANSIT_MAPS);
        assertEquals(TransitMapListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        clickDrawer(home, DrawerMenuItem.MENU_TARIFF);
        assertEquals(TariffPlanListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // About opens the generic web view on the bundled about page.
        clickDrawer(home, DrawerMenuItem.MENU_ABOUT);
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(GenericWebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("file:///android_asset/about.html", about.getStringExtra("url"));
    }

    @Test
    public void locationDecidesTheSearchPointAndTheRoutePlannerStart() {
        AppUtils.setOnlineMode(app, false);
        // No location permission has been granted at this point.
        HomeActivity refused = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView notice = refused.findViewById(R.id.statusText);
        // The status notice is visible, and tapping it opens this app's details in system
        // settings.
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(refused).getNextStartedActivity().getAction());
        refused.findViewById(R.id.planRouteButton).performClick();
        Intent noStart = shadowOf(refused).getNextStartedActivity();
        // Without a location, the route planner gets an empty start name.
        assertEquals("", noStart.getStringExtra("startPlaceName"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission, high-accuracy location mode, an enabled GPS provider and a simulated fix
        // near HaShalom are all in place before the next screen is built.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location hashalom = new Location(LocationManager.GPS_PROVIDER);
        hashalom.setLatitude(32.0733);
        hashalom.setLongitude(34.7930);
        shadowOf(manager).simulateLocation(hashalom);

        HomeActivity located = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, located.findViewById(R.id.statusText).getVisibility());
        // With the fix, the notice is hidden and the list is built around it, so Tel Aviv HaShalom
        // comes first.
        assertEquals("Tel Aviv HaShalom", ((StationInfo) stations(located).getItem(0)).name);
        located.findViewById(R.id.planRouteButton).performClick();
        Intent planner = shadowOf(located).getNextStartedActivity();
        assertEquals(RoutePlannerActivity.class.getName(), planner.getComponent().getClassName());
        // The planner starts at the user's location, with the latitude passed as a string and the
        // location flag set.
        assertEquals(app.getString(R.string.your_location), planner.getStringExtra("startPlaceName"));
        assertEquals("32.0733", planner.getStringExtra("startPlaceLat"));
        assertTrue(planner.getBooleanExtra("isMyLocationAvailable", false));
    }

    @Test
    public void onlineHomeShowsTheBackendsDeparturesAndTheSwitchGoesOffline() {
        // Starts the backend if no earlier test has; it keeps running for later tests.
        TestSupport.startBackend();
        AppUtils.setOnlineMode(app, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The backend answers asynchronously, so the main looper is run until the adapter appears.
        TestSupport.idleUntil(() -> stations(home) != null);
        assertEquals("Rabin Square", ((StationInfo) stations(home).getItem(0)).name);
        View row = stations(home).getView(0, null, home.findViewById(R.id.stationList));
        assertTrue(((TextView) row.findViewById(R.id.subTitle)).getText().toString().startsWith("25 \u2192 Dizengoff Square: "));
        // The stop's distance from the default point (32.0853, 34.7818), not its code's "0 m".
        assertEquals("459 m", ((TextView) row.findViewById(R.id.distanceText)).getText().toString());

        ((android.widget.Switch) home.findViewById(R.id.onlineSwitch)).setChecked(false);
        // Unchecking the switch turned online mode off, and with no idling the list already shows
        // the timetable's first stop.
        assertTrue(!AppUtils.isOnlineMode(app));
        assertEquals("Ibn Gabirol/Arlozorov", ((StationInfo) stations(home).getItem(0)).name);
    }
}
