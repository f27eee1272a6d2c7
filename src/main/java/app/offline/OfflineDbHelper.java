/*
 * Opens a per-country SQLite database and creates its two tables. One table holds station JSON
 * rows and the other holds delta rows; each has an integer key and two text columns.
 * SQLiteOpenHelper runs onCreate only when it first creates the file, and IF NOT EXISTS stops the
 * statements from failing when a table already exists.
 */
package app.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DEPARTURE_TABLE_NAME = "departures";
    private static final String DELTA_TABLE_NAME = "deltas";
    private static final String STATION_COLUMN_ID = "stationId";
    private static final String DELTA_COLUMN_ID = "deltaId";
    private static final String KEY_ID = "id";
    private static final String DEPARTURE_JSON_NAME = "jsonData";
    private static final String DELTA_DATA = "deltaData";

    @Override
    public void onCreate(SQLiteDatabase database) {
        // INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert that leaves out id gets the
        // next free number.
        String CREATE_DEPARTURES_TABLE = "CREATE TABLE IF NOT EXISTS " + DEPARTURE_TABLE_NAME + " ("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + STATION_COLUMN_ID + " text," + DEPARTURE_JSON_NAME + " text"
                + ")";
        database.execSQL(CREATE_DEPARTURES_TABLE);

        String CREATE_DELTAS_TABLE = "CREATE TABLE IF NOT EXISTS " + DELTA_TABLE_NAME + " ("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + DELTA_COLUMN_ID + " text," + DELTA_DATA + " text"
                + ")";
        database.execSQL(CREATE_DELTAS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }


    public OfflineDbHelper(Context context, String countryCode) {
        // The name is an absolute path, so the file sits in the app's external files folder rather
        // than the private databases folder. Country code xx gives <that folder>/xx/xx.db, one
        // database per country.
        super(context,
                context.getExternalFilesDir(countryCode) + "/" + countryCode + ".db", null,
                DATABASE_VERSION);
    }
}
