/*
 * Drives the network map list, tariff list and map catalog screens under Robolectric. Each test
 * taps rows and checks the intent that each tap starts. Where a tap opens the map viewer, the test
 * also builds that viewer from the intent and checks what it shows. The helpers keep no state of
 * their own, but the "Analytics" log lines build up for the whole test until ShadowLog.clear, and
 * every event check reads them. The catalog test starts the test backend first because its
 * downloads come from it.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarenor.transitworld.TestSupport;
import com.drarenor.transitworld.israel.R;
import com.drarenor.transitworld.main.activities.GenericWebViewActivity;
import com.drarenor.transitworld.main.activities.TransitMapCatalogActivity;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    /**
     * Asserts that the list has exactly one laid-out child per expected title, in the given order,
     * with each row's title text matching. Only laid-out rows count as children, so every expected
     * row must fit on the screen.
     */
    private static ListView list(Activity activity, int id, String... titles) {
        ListView list = activity.findViewById(id);
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return list;
    }

    /**
     * The position is passed as both the position and the row id. The shadow hands back the next
     * queued started intent and removes it from the queue, or returns null when the click started
     * nothing.
     */
    private static Intent tap(Activity activity, ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Joins every message logged under the tag so far, one per line. A contains check can
     * therefore also match an event logged by an earlier step of the same test.
     */
    private static String analytics() {
        return ShadowLog.getLogsForTag("Analytics").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    /**
     * Reads the whole asset and counts its bytes, so a copy can be compared with it by length;
     * try-with-resources closes the stream.
     */
    private static long assetSize(Activity activity, String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            return in.readAllBytes().length;
        }
    }

    /**
     * Checks that the intent targets the viewer, builds that activity through setup, and checks
     * the title, the subtitle, the decoded bitmap width and the logged view event; it returns the
     * built viewer.
     */
    private static TransitMapViewerActivity viewer(Intent intent, String title, String agency, int width) {
        assertEquals(TransitMapViewerActivity.class.getName(), intent.getComponent().getClassName());
        TransitMapViewerActivity viewer = Robolectric.buildActivity(TransitMapViewerActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        assertEquals(agency, ((TextView) viewer.findViewById(R.id.subTitle)).getText().toString());
        BitmapDrawable image = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.mapImage)).getDrawable();
        assertEquals(width, image.getBitmap().getWidth());
        // The event body is matched as exact JSON text, so a change in key order or spacing in the
        // logged event breaks this check.
        assertTrue(analytics().contains("OnViewOfflineMap {\"MapName\":\"" + title + "\"}"));
        return viewer;
    }

    @Test
    public void networkMapsOpenPdfViewerMapViewerWebsiteAndCatalog() throws Exception {
        TransitMapListActivity maps = Robolectric.buildActivity(TransitMapListActivity.class).setup().get();
        ListView list = list(maps, R.id.mapListView,
                "Tel Aviv Metropolitan Rail Network", "Jerusalem Light Rail", "Haifa Carmelit");

        // pdf row: copied from the assets into the cache dir, then handed to the PDF viewer
        Intent pdf = tap(maps, list, 0);
        assertEquals("pdfviewer.PdfViewerActivity", pdf.getComponent().getClassName());
        File copy = new File(maps.getCacheDir(), "tlv_metro_network.pdf");
        assertEquals(copy.getAbsolutePath(), pdf.getStringExtra("path"));
        // Equal byte counts show that the whole asset was written to the cache file, not only that
        // the file exists.
        assertEquals(assetSize(maps, "tlv_metro_network.pdf"), copy.length());
        assertEquals("Tel Aviv Metropolitan Rail Network", pdf.getStringExtra("title"));

        // image row: the map viewer shows the asset with its title and agency
        Intent image = tap(maps, list, 1);
        assertEquals("jerusalem_light_rail.png", image.getStringExtra("fileName"));
        assertTrue(image.getBooleanExtra("isFromAssets", false));
        // 128 is the pixel width the viewer's bitmap must decode to for this asset.
        viewer(image, "Jerusalem Light Rail", "https://www.citypass.co.il", 128);

        // web row: no file and no map url, so the agency site, with the scheme added
        Intent web = tap(maps, list, 2);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.carmelithaifa.com", web.getDataString());

        // The catalog button must be visible before it is clicked, and the click must start the
        // catalog activity.
        View catalogButton = maps.findViewById(R.id.viewCatalogButton);
        assertEquals(View.VISIBLE, catalogButton.getVisibility());
        catalogButton.performClick();
        assertEquals(TransitMapCatalogActivity.class.getName(),
                shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tariffsOpenPdfViewerMapViewerAndWebPage() throws Exception {
        TariffPlanListActivity tariffs = Robolectric.buildActivity(TariffPlanListActivity.class).setup().get();
        ListView list = list(tariffs, R.id.planListView,
                "Rav-Kav Fare Zones", "Tel Aviv Fare Zone Map", "Rav-Kav Online Fares");
        // the image row's thumbnail is its asset at the preview size (the placeholder is 48 px);
        // Picasso batches its results on a delay, which the paused clock must pass
        ImageView thumbnail = list.getChildAt(1).findViewById(R.id.map_thumbnail);
        // Each pass moves the paused main looper forward 200 ms and then reads the thumbnail's
        // bitmap width. Polling stops once the width is 64, the preview size.
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 64;
        });

        Intent pdf = tap(tariffs, list, 0);
        assertEquals("pdfviewer.PdfViewerActivity", pdf.getComponent().getClassName());
        File copy = new File(tariffs.getCacheDir(), "rav_kav_fares.pdf");
        assertEquals(copy.getAbsolutePath(), pdf.getStringExtra("path"));
        assertEquals(assetSize(tariffs, "rav_kav_fares.pdf"), copy.length());

        viewer(tap(tariffs, list, 1), "Tel Aviv Fare Zone Map", "https://ravkavonline.co.il", 128);

        Intent web = tap(tariffs, list, 2);
        assertEquals(GenericWebViewActivity.class.getName(), web.getComponent().getClassName());
        GenericWebViewActivity page = Robolectric.buildActivity(GenericWebViewActivity.class, web).setup().get();
        // The web view is taken as the first child of the content frame, so the page must set it
        // as its content view directly.
        WebView webView = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://ravkavonline.co.il", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void catalogDownloadsMapIntoExternalFilesThenOpensItAndReportsFailure() throws Exception {
        TestSupport.startBackend();
        TransitMapCatalogActivity catalog = Robolectric.buildActivity(TransitMapCatalogActivity.class).setup().get();
        // the row whose map_url is not http(s) is left out
        ListView list = list(catalog, R.id.mapListView, "Tel Aviv Light Rail Red Line", "Haifa Metronit Lines");
        // getCreatedFromResId tells which drawable resource each thumbnail came from: the tram
        // drawable on the first row and the bus drawable on the second.
        assertEquals(R.drawable.tram, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.map_thumbnail)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bus, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.map_thumbnail)).getDrawable()).getCreatedFromResId());

        // The download target is the app's external files directory under the map's own file name.
        File saved = new File(catalog.getExternalFilesDir(""), "catalog_tlv_light_rail.png");
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(analytics().contains("DownloadNetworkMapStart {\"MapDisplayName\":\"Tel Aviv Light Rail Red Line\""));
        // The download runs off the main thread, so the test waits for the completion event before
        // it reads the started intent.
        TestSupport.idleUntil(() -> analytics().contains("DownloadNetworkMapCompleted"));
        Intent opened = shadowOf(catalog).getNextStartedActivity();
        // The default is true, so the check fails if the extra is missing, not only if it is set
        // to true.
        assertFalse(opened.getBooleanExtra("isFromAssets", true));
        // The saved file is compared in length with the file the backend serves from stubs/server.
        assertEquals(new File("stubs/server/maps/catalog_tlv_light_rail.png").length(), saved.length());
        viewer(opened, "Tel Aviv Light Rail Red Line", "https://www.nta.co.il", 256);

        // a failed download keeps no file and tells the user
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestSupport.idleUntil(() -> analytics().contains("DownloadNetworkMapFailed"));
        // The failure event carries the HTTP status as its reason.
        assertTrue(analytics().contains("\"ReasonForFailure\":\"HTTP 404\""));
        // Null here means the failed download started no activity.
        assertNull(shadowOf(catalog).getNextStartedActivity());
        assertEquals(catalog.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(catalog.getExternalFilesDir(""), "catalog_missing_map.png").exists());

        // opened again, the catalog knows the map is on the device and opens it without downloading
        ShadowLog.clear();
        TransitMapCatalogActivity again = Robolectric.buildActivity(TransitMapCatalogActivity.class).setup().get();
        ListView againList = again.findViewById(R.id.mapListView);
        againList.performItemClick(againList.getChildAt(0), 0, 0);
        assertNotNull(shadowOf(again).getNextStartedActivity());
        assertFalse(analytics().contains("DownloadNetworkMapStart"));
    }
}
