package navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarenor.transitworld.main.DeparturesActivity;

import app.transit.StationInfo;

/**
 * Opens the screens and outside pages that several parts of the app lead to.
 */
public class Navigation {

    /**
     * The store app's page of the package, or the store's web page where no store app is
     * installed.
     */
    public static void openStorePage(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Shows a station's departures. With a null station they are looked up in the offline
     * timetable by the station id.
     */
    public static void openDepartures(Context context, String stationId, String stationName, StationInfo station) {
        // The station object goes through a static field, while the id and name travel as extras.
        // A null here replaces any station left by an earlier call.
        DeparturesActivity.station = station;
        Intent intent = new Intent(context, DeparturesActivity.class);
        intent.putExtra(DeparturesActivity.EXTRA_STATION_ID, stationId);
        intent.putExtra(DeparturesActivity.EXTRA_STATION_NAME, stationName);
        context.startActivity(intent);
    }
}
