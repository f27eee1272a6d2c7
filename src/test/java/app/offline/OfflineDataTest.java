/*
 * Robolectric tests that pin down the offline data helpers. They check the SQLite helper's file
 * location and schema, and how OfflineDeparture maps type ids to names and icons and parses
 * colours. They also check StationInfo distance text and TransitMapInfo category icons.
 */
package app.offline;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.drarenor.transitworld.israel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.transit.StationInfo;
import app.transit.TransitMapInfo;

@RunWith(RobolectricTestRunner.class)
public class OfflineDataTest {

    /**
     * Only the type id and colour vary; the other constructor arguments are fixed.
     */
    private static OfflineDeparture line(int typeId, String color) {
        return new OfflineDeparture(1, (byte) typeId, color, "5", "North", "");
    }

    @Test
    public void helperCreatesBothTablesInCountryFolder() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new OfflineDbHelper(context, "il").getWritableDatabase();
        // The database file is named after the country code, inside that country's external files
        // folder.
        assertEquals(new File(context.getExternalFilesDir("il"), "il.db").getPath(), db.getPath());
        StringBuilder tables = new StringBuilder();
        // android_metadata is excluded because Android adds that table to every database it opens.
        try (Cursor cursor = db.rawQuery("SELECT sql FROM sqlite_master WHERE type = ? AND name != ? ORDER BY name",
                new String[]{"table", "android_metadata"})) {
            while (cursor.moveToNext()) tables.append(cursor.getString(0)).append('\n');
        }
        assertEquals("CREATE TABLE deltas (id INTEGER PRIMARY KEY,deltaId text,deltaData text)\n"
                + "CREATE TABLE departures (id INTEGER PRIMARY KEY,stationId text,jsonData text)\n", tables.toString());
    }

    @Test
    public void departureTypesIconsAndColours() {
        // Consecutive pairs straddle band edges. ≤1 is Subway, 2–8 Tram, 9–17 Railway, 18–27
        // Suburban, 28–33 Urban, 34–56 Ferry, 57–84 Bus, 85–98 Funicular, 99–111 Taxi and 112–127
        // Flight.
        int[] ids = {-1, 1, 2, 8, 9, 17, 18, 27, 28, 33, 34, 56, 57, 84, 85, 98, 99, 111, 112, 127};
        StringBuilder types = new StringBuilder();
        for (int id : ids) types.append(line(id, "0").getType()).append(' ');
        assertEquals("Subway Subway Tram Tram Railway Railway Suburban Suburban Urban Urban Ferry Ferry "
                + "Bus Bus Funicular Funicular Taxi Taxi Flight Flight ", types.toString());

        int[] icons = {R.drawable.ic_subway, R.drawable.ic_tram, R.drawable.ic_underground, R.drawable.ic_subway,
                R.drawable.ic_underground, R.drawable.ic_ferry, R.drawable.ic_bus, R.drawable.ic_funicular,
                R.drawable.ic_taxi, R.drawable.ic_flight};
        // One id from inside each band, matched with the icon at the same index. Railway and Urban
        // share ic_underground, and Suburban shares ic_subway.
        int[] sampleIds = {0, 5, 10, 20, 30, 40, 60, 90, 100, 120};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], line(sampleIds[i], "0").getIconRes());
        }

        // Colour text must be a decimal int; a "#RRGGBB" string or null falls back to grey.
        assertEquals(-65536, line(60, "-65536").getColorValue());
        assertEquals(Color.GRAY, line(60, "#FF0000").getColorValue());
        assertEquals(Color.GRAY, line(60, null).getColorValue());
    }

    @Test
    public void stationDistancesAndMapCategoryIcons() {
        // 1549 gives 1.5 km and 1550 gives 1.6 km, so halves round up. 1000 still shows in metres,
        // and 87.9 truncates to 87 m. -1 gives empty text and non-numeric text counts as 0.
        String[] distances = {"1549", "1550", "1000", "87.9", "-1", "far"};
        String[] shown = {"1.5 km", "1.6 km", "1000 m", "87 m", "", "0 m"};
        for (int i = 0; i < distances.length; i++) {
            assertEquals(shown[i], StationInfo.create("", "", distances[i], "", 0, 0, true).formatDistance());
        }

        assertEquals(R.drawable.ubahn, TransitMapInfo.iconForCategory("U-Bahn"));
        assertEquals(R.drawable.bus, TransitMapInfo.iconForCategory("Bus"));
        assertEquals(R.drawable.ferry, TransitMapInfo.iconForCategory("Ferry"));
        assertEquals(R.drawable.tram, TransitMapInfo.iconForCategory("Tram"));
        // The category match is case-sensitive, so "bus" falls back to the default icon.
        assertEquals(R.drawable.pt_default_icon, TransitMapInfo.iconForCategory("bus"));
    }
}
