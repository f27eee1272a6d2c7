/*
 * Builds backend JSON with two string helpers, passes it through Gson into ApiResponse and then
 * TransitUtils.parseRoutes, and separately runs removePastDepartures on a station built by hand.
 * Each test captures one now and passes it to the code under test. Departures ten minutes or one
 * minute either side of that instant then fall clearly before or after it. Grouping is checked
 * through departuresByLineAndDirection, keyed by line and then by direction.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import api.ApiResponse;
import app.transit.Departure;
import app.transit.StationInfo;

/**
 * How the backend's departures become stations: parsing, dropping what is past, grouping.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDeparturesTest {
    /**
     * The pattern has no milliseconds and no zone, so a time survives the JSON round trip only to
     * the second; assertions therefore compare formatted strings, not Date objects.
     */
    private static final SimpleDateFormat ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /**
     * One schedule entry whose departureTime is always the given date. Its realTime is the same
     * date unless realText replaces it, for example with a word that cannot be parsed as a date.
     */
    private static String entry(String line, String direction, Date realTime, String realText) {
        return "{\"departureTime\":\"" + ISO.format(realTime) + "\",\"realTime\":\"" + (realText != null ? realText : ISO.format(realTime))
                + "\",\"line\":\"" + line + "\",\"direction\":\"" + direction + "\",\"platform\":2,\"color\":-16776961,\"type\":\"\"}";
    }

    /**
     * Wraps entries in one route object with station info and a schedule, the shape parseRoutes
     * reads through ApiResponse.
     */
    private static String station(String id, String name, String... entries) {
        return "{\"info\":{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"latitude\":32.08,\"longitude\":34.78},"
                + "\"schedule\":{\"entries\":[" + String.join(",", entries) + "]}}";
    }

    @Test
    public void parseRoutesKeepsFutureAndUnparsableRealTimesAndDropsStationsWithNone() {
        Date now = new Date();
        Date soon = new Date(now.getTime() + 600000);
        Date past = new Date(now.getTime() - 600000);
        String json = "{\"routes\":[" + station("TA08", "Rabin Square", entry("25", "Dizengoff Square", soon, null),
                entry("25", "Dizengoff Square", past, null), entry("5", "Elifelet", soon, "delayed"))
                + "," + station("TA07", "Dizengoff Square", entry("5", "Elifelet", past, null)) + "]}";

        ArrayList<StationInfo> stations = TransitUtils.parseRoutes(new Gson().fromJson(json, ApiResponse.class), now);

        assertEquals(1, stations.size());
        StationInfo rabin = stations.get(0);
        assertEquals("Rabin Square", rabin.name);
        assertEquals(2, rabin.departures.size());
        assertEquals(ISO.format(soon), ISO.format(rabin.departures.get(0).realTime));
        assertEquals(2, rabin.departures.get(0).platform);
        // The JSON color -16776961 is the signed int whose bits are 0xff0000ff, so it arrives
        // unchanged.
        assertEquals(0xff0000ff, rabin.departures.get(0).color);
        // The delayed entry's realTime could not be parsed, so it is kept with a null time instead
        // of being dropped.
        assertNull(rabin.departures.get(1).realTime);
        // Only departures with a real time still to come are grouped.
        assertEquals(Arrays.asList("25"), new ArrayList<>(rabin.departuresByLineAndDirection.keySet()));
    }

    @Test
    public void pastDeparturesAreRemovedAndTheRestGroupedByLineAndDirection() {
        Date now = new Date();
        StationInfo station = StationInfo.create("1", "Allenby", "120", "", 32.06, 34.77, true);
        Departure gone = new Departure(new Date(now.getTime() - 60000), "5", "Elifelet", -1);
        Departure north1 = new Departure(new Date(now.getTime() + 60000), "5", "Tel Aviv Port", -1);
        Departure south = new Departure(new Date(now.getTime() + 120000), "5", "Elifelet", -1);
        Departure north2 = new Departure(new Date(now.getTime() + 180000), "5", "Tel Aviv Port", -1);
        Departure rail = new Departure(new Date(now.getTime() + 240000), "Red", "Elifelet", -1);
        Departure unknown = new Departure(null, "Red", "Elifelet", -1);
        station.departures.addAll(Arrays.asList(gone, north1, south, north2, rail, unknown));

        // Works on the stations passed in; the copy only gives it a mutable ArrayList to hold
        // them.
        TransitUtils.removePastDepartures(new ArrayList<>(Arrays.asList(station)), now);

        // Only the entry a minute in the past is removed; the one with no time stays in the list.
        assertEquals(Arrays.asList(north1, south, north2, rail, unknown), station.departures);
        assertEquals(Arrays.asList("5", "Red"), new ArrayList<>(station.departuresByLineAndDirection.keySet()));
        assertEquals(Arrays.asList(south), station.departuresByLineAndDirection.get("5").get("Elifelet"));
        // Within a direction, departures keep the order they were added. The entry with no time
        // appears in no group, so Red to Elifelet holds only rail.
        assertEquals(Arrays.asList(north1, north2), station.departuresByLineAndDirection.get("5").get("Tel Aviv Port"));
        assertEquals(Arrays.asList(rail), station.departuresByLineAndDirection.get("Red").get("Elifelet"));
    }
}
