/*
 * Pins down pure helper rules of AppUtils with fixed inputs and exact outputs. These cover how a
 * duration in seconds is written and how a locale time pattern becomes a formatter. They also
 * cover how checksums and request keys are built into signed URLs and how a file's header is XORed
 * in place.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import app.util.TransitUtils;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsRulesTest {

    @Test
    public void durationRoundsUpAboveHalfMinute() {
        // Zero and negative durations give an empty string. Leftover seconds round up only above
        // half a minute: 90 s is 1 min 30 s and stays 1, 91 s becomes 2. 3700 s is 1 hr 1 min 40
        // s, giving 2 mins. 90061 s is 86400 + 3600 + 60 + 1, and the last second is dropped.
        assertEquals("", AppUtils.formatDuration(-1));
        assertEquals("", AppUtils.formatDuration(0));
        assertEquals("1 mins", AppUtils.formatDuration(90));
        assertEquals("2 mins", AppUtils.formatDuration(91));
        assertEquals("1 hr 2 mins", AppUtils.formatDuration(3700));
        assertEquals("1 day 1 hr 1 mins", AppUtils.formatDuration(90061));
    }

    @Test
    public void timeFormatFollowsTheLocalePattern() {
        // The hour field is widened to two digits, h to hh; with no pattern the formatter falls
        // back to 24-hour HH:mm.
        assertEquals("hh:mm a", AppUtils.getTimeFormat("h:mm a").toPattern());
        assertEquals("hh:mma", AppUtils.getTimeFormat("h:mma").toPattern());
        assertEquals("HH:mm", AppUtils.getTimeFormat(null).toPattern());
    }

    @Test
    public void requestKeysAndSignedUrls() {
        assertEquals(392, AppUtils.computeChecksum("ab", 2));
        assertEquals("u?x=1&time=2&key=392&city=ab", AppUtils.buildSignedUrl("u?x=1", "ab", 2));
        // 1000 ms * 641 ("israel") * 1e7 / 2e7
        assertEquals(320500, AppUtils.computeRequestKey(1.0, 2.0, "1970-01-01T00:00:01"));
        // A date in another layout, or a zero longitude, yields key 1, which the later asserts
        // treat as a failed key.
        assertEquals(1, AppUtils.computeRequestKey(1.0, 2.0, "01/01/1970 00:00"));
        assertEquals(1, AppUtils.computeRequestKey(1.0, 0.0, "1970-01-01T00:00:01"));

        Date date = new Date(1700000000000L);
        String route = AppUtils.buildRouteUrl("http://h/r?", new LatLng(32.1, 34.8), new LatLng(32.0, 34.7), date, 1);
        long routeKey = AppUtils.computeRequestKey(32.1, 34.8, TransitUtils.formatDate(date));
        // The route URL carries the start point's key, joined by an underscore to the date in
        // milliseconds.
        assertTrue(routeKey != 1);
        assertTrue(route, route.contains("&key=" + routeKey + "_1700000000000&city=israel"));

        Uri places = Uri.parse(AppUtils.buildPlacesUrl("http://h/p?", "tel aviv", new LatLng(32.1, 34.8)));
        // The places key is recomputed from the time the URL itself carries, so the check does not
        // depend on the clock.
        long placesKey = AppUtils.computeRequestKey(32.1, 34.8, places.getQueryParameter("time"));
        assertTrue(placesKey != 1);
        assertEquals(String.valueOf(placesKey), places.getQueryParameter("key"));
        assertEquals("tel aviv", places.getQueryParameter("query"));
    }

    @Test
    public void xorHeaderRoundTripsShortAndLongFilesAndMissingFileFails() throws Exception {
        File dir = Files.createTempDirectory("xor").toFile();
        for (int size : new int[]{40, 300}) {
            byte[] content = new byte[size];
            for (int i = 0; i < size; i++) content[i] = (byte) (i * 7);
            File file = new File(dir, "f" + size);
            Files.write(file.toPath(), content);
            assertTrue(AppUtils.xorFileHeader("/data/", file));
            byte[] encoded = Files.readAllBytes(file.toPath());
            // Byte 0 is XORed with the key's first character and byte 20 with its own index, so
            // bytes beyond the six key characters still change.
            assertEquals(content[0] ^ '/', encoded[0]);
            assertEquals(content[20] ^ 20, encoded[20]);
            // A second pass restores the content because XOR with the same values cancels; only
            // the first size bytes are compared.
            assertTrue(AppUtils.xorFileHeader("/data/", file));
            assertArrayEquals(content, Arrays.copyOf(Files.readAllBytes(file.toPath()), size));
        }
        // A file that does not exist yields false rather than an exception.
        assertFalse(AppUtils.xorFileHeader("/data/", new File(dir, "missing")));
    }
}
