/*
 * Shows one list row per line-and-direction group of a station's departures. The StationInfo comes
 * from the static station field when it is set, and otherwise is rebuilt from the offline
 * timetable. onCreate flattens the nested line-to-direction map into a list of groups, and the
 * adapter renders each group from its first departure plus the joined times from timesText. The
 * title comes from the intent's name extra, and a station that is not found leaves the list empty.
 */
package com.drarenor.transitworld.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.israel.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.transit.Departure;
import app.transit.StationInfo;
import transit.gtfs.GtfsReader;
import transit.gtfs.GtfsUtils;
import transit.gtfs.ServiceCalendar;

/**
 * A station's departures, one row per line and direction. The station comes from the screen that
 * opened this one, or, when it has none, from the offline timetable by the station id.
 */
public class DeparturesActivity extends AppCompatActivity {
    /**
     * Intent keys; the id must parse as an int whenever the offline lookup runs.
     */
    public static final String EXTRA_STATION_ID = "stationId";
    public static final String EXTRA_STATION_NAME = "stationName";

    /**
     * Handed over by Navigation.openDepartures; null means "look it up offline".
     */
    public static StationInfo station;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_map_list);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        ((TextView) findViewById(R.id.screenTitle)).setText(getIntent().getStringExtra(EXTRA_STATION_NAME));
        findViewById(R.id.backButton).setOnClickListener(view -> finish());

        // The static handover takes precedence over the intent's id, so the offline reader is
        // opened only when no station was passed.
        StationInfo info = station != null ? station : findOffline(getIntent().getStringExtra(EXTRA_STATION_ID));
        final List<List<Departure>> groups = new ArrayList<>();
        if (info != null) {
            // Each inner list is one line in one direction; the maps' iteration order sets the row
            // order.
            for (Map<String, List<Departure>> directions : info.departuresByLineAndDirection.values()) {
                groups.addAll(directions.values());
            }
        }
        ((ListView) findViewById(R.id.mapListView)).setAdapter(new ArrayAdapter<List<Departure>>(this, 0, groups) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the old row when the list offers one; every text view is set below,
                // including the blank distance, so nothing from a previous row stays visible.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.station_item, parent, false);
                List<Departure> departures = groups.get(position);
                // Each group must be non-empty. Its first departure supplies line, colour,
                // direction and platform for the whole row, and a negative platform adds no
                // platform text.
                Departure first = departures.get(0);
                TextView title = row.findViewById(R.id.title);
                title.setText(first.line);
                title.setTextColor(first.color);
                ((TextView) row.findViewById(R.id.subTitle)).setText(first.direction
                        + (first.platform >= 0 ? "  " + getString(R.string.departures_platform, String.valueOf(first.platform)) : ""));
                ((TextView) row.findViewById(R.id.details)).setText(timesText(departures));
                ((TextView) row.findViewById(R.id.distanceText)).setText("");
                return row;
            }
        });
    }

    /**
     * The real times, with the scheduled time where it differs and the day where it is not today.
     */
    static String timesText(List<Departure> departures) {
        // Today's date as dd-MMM text in the current locale; a departure whose day text differs
        // gets that day appended. For example, real time 08:07 against scheduled 08:05 on today's
        // date gives 08:07 (08:05).
        String today = new SimpleDateFormat("dd-MMM", Locale.getDefault()).format(new Date());
        StringBuilder text = new StringBuilder();
        for (Departure departure : departures) {
            if (text.length() > 0) text.append(", ");
            text.append(departure.formatRealTime());
            if (!departure.formatScheduledTime().equals(departure.formatRealTime())) {
                text.append(" (").append(departure.formatScheduledTime()).append(')');
            }
            if (!departure.formatDayMonth().equals(today)) text.append(' ').append(departure.formatDayMonth());
        }
        return text.toString();
    }

    /**
     * The stop's own departures: the stop is the nearest one to its own position.
     */
    private StationInfo findOffline(String stationId) {
        GtfsReader reader = new GtfsReader(this);
        // Integer.parseInt throws on a non-numeric id, and the stop must exist in the timetable.
        transit.gtfs.Stop stop = reader.getStop(Integer.parseInt(stationId));
        List<String> serviceDays = Arrays.asList(getResources().getStringArray(R.array.service_days));
        // Builds departures for the stops around this stop's own position at the current minute,
        // then keeps the entry with the same id; the result is null when that stop is not among
        // the results.
        for (StationInfo candidate : GtfsUtils.nearbyStopInfos(reader, (float) stop.getLongitude(), (float) stop.getLatitude(),
                ServiceCalendar.dateToMinuteIndex(new Date()), serviceDays)) {
            if (candidate.stationId.equals(stationId)) return candidate;
        }
        return null;
    }
}
