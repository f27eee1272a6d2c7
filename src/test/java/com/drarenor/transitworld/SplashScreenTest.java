/*
 * Drives the start screen through a full first launch and then a second one. The first run
 * requests fine and coarse location and installs the timetable once the permission result arrives.
 * It then steps through three onboarding pages, each advanced by its go button. Only after the
 * last page does it start the home screen and finish. A second instance finds this done and goes
 * home at once.
 */
package com.drarenor.transitworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.drarenor.transitworld.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import transit.gtfs.GtfsReader;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void firstRunAsksLocationInstallsTimetableShowsOnboardingThenHomeAndNextRunGoesStraightHome() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request.requestedPermissions);

        // Only fine location is granted, matching the grant and deny results passed below.
        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Discards any start recorded so far, so later checks see only starts caused by the
        // permission result and the pages.
        shadow.getNextStartedActivity();
        splash.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        // The shipped timetable is unzipped and its header decoded: the reader finds its stops.
        File database = new File(splash.getFilesDir(), ".gtfs.db");
        assertTrue(database.exists());
        assertTrue(new GtfsReader(splash).findNearbyStops(34.7818f, 32.0853f, 3, 1000).size() > 0);

        View content = splash.getWindow().getDecorView();
        for (String title : new String[]{"Time table", "Routes with fare", "Network map"}) {
            assertNotNull(title, TestSupport.findText(content, title));
            // No activity may start until the last page's go button has been pressed.
            assertNull(shadow.getNextStartedActivity());
            TestSupport.findText(content, splash.getString(com.drarenor.transitworld.israel.R.string.go)).performClick();
        }
        Intent home = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A new instance within the same test sees what the first run left behind and skips
        // permissions and pages.
        SplashScreen second = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
