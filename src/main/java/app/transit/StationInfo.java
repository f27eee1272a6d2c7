/*
 * Models a transit station near the user: its identity, location, distance in meters, lines served
 * and departures. Both factories parse the distance text, fall back to 0.0 when parsing fails, and
 * store the label as the station ID too. Stations sort by distance. getLinesText renders each line
 * name inside an HTML font tag in that line's color unless a preformatted linesText is set. copy
 * duplicates the departure list but leaves lines, grouped departures, selection and note at their
 * defaults.
 */
package app.transit;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class StationInfo implements Comparable<StationInfo> {

    public String label;

    public String stationId;

    public String[] lineNames;
    private int[] lineColors;
    
    // If we have the values already as a formatted string
    public String linesText;

    public String name;
    public String address;

    // In meters
    public Double distance;

    public double longitude;
    public double latitude;

    public final List<Departure> departures = new LinkedList<>();
    /**
     * Departures grouped by line, then by direction, each level kept in natural string order.
     */
    public TreeMap<String, TreeMap<String, List<Departure>>> departuresByLineAndDirection = new TreeMap<>();

    /**
     * Keeps entries in insertion order; toString shows only its keys.
     */
    public final Multimap<String, String> lines = LinkedListMultimap.create();

    public boolean accessible;

    public boolean selected = false;

    public String note = "";

    public static StationInfo create(String label, String name, String distance, String address,
                                     double latitude, double longitude, boolean accessible) {
        StationInfo info = new StationInfo();
        info.label = label;
        info.stationId = label;
        info.name = name;
        try {
            info.distance = Double.parseDouble(distance);
        }
        catch (Exception e) {
            info.distance = 0.0;
        }
        info.address = address;
        info.latitude = latitude;
        info.longitude = longitude;
        info.accessible = accessible;

        return info;
    }

    public static StationInfo createWithLines(String label, String name, String distance, String address,
                                              double latitude, double longitude,
                                              String[] lineNames, int[] lineColors) {
        StationInfo info = new StationInfo();
        info.label = label;
        info.stationId = label;
        info.name = name;
        try {
            info.distance = Double.parseDouble(distance);
        }
        catch (Exception e) {
            info.distance = 0.0;
        }
        info.address = address;
        info.latitude = latitude;
        info.longitude = longitude;
        info.lineNames = lineNames;
        info.lineColors = lineColors;

        return info;
    }

    private String[] coloredLineNames() {
        String[] result = new String[lineNames.length];

        try {
            for (int i = 0; i < lineNames.length; i++) {
                // Inserts the color int as a plain number, so 0xffbcbcbc appears as its signed
                // decimal value, -4408132.
                result[i] = "<font color=\"" + lineColors[i] + "\">" + lineNames[i] + "</font>";
            }
        }
        catch (Exception e) {
            // If lineColors is null or shorter than lineNames, the whole result falls back to the
            // plain names.
            result = lineNames;
        }

        return result;
    }

    private List<Departure> copyDepartures() {
        List<Departure> result = new LinkedList<>();

        for (Departure departure : departures) {
            result.add(departure.copy());
        }

        return result;
    }

    public StationInfo copy() {
        StationInfo info = new StationInfo();
        info.stationId = stationId;
        info.label = label;
        info.name = name;
        info.address = address;
        info.distance = distance;
        // Each departure is copied, so edits to the copy's list or its entries leave the original
        // untouched, apart from the shared Dates.
        info.departures.addAll(copyDepartures());
        info.accessible = accessible;
        info.latitude = latitude;
        info.longitude = longitude;

        return info;
    }
    
    public String formatDistance() {
    	// Negative distances display as empty. Above 1000 m the value is rounded to one decimal in
    	// km: 1234 gives round(12.34) = 12, then 1.2 km. At 1000 or below it is truncated to whole
    	// meters.
    	if (distance < 0) 
    		return "";
    	else if (distance > 1000)
    		return (Math.round(distance / 100) / 10.0) + " km";
    	else
    		return distance.intValue() + " m";
    }

    @Override
    public String toString() {
        return String.format("StationInfo [id=%s, name=%s, address=%s, distance = %s, lat=%s, lon=%s, lines=%s, realTimeDep=%s]", stationId, name,
                address, distance, latitude, longitude,
                lines.keySet(), departuresByLineAndDirection);
    }

    @Override
    public int compareTo(@NonNull StationInfo o) {
        // Ascending by distance, so stations whose distance failed to parse sort first, at 0 m.
        return Double.compare(distance, o.distance);
    }

    public String getLinesText() {
        // A preset linesText wins; otherwise the colored names are joined with a comma and a
        // space.
        if (linesText == null) {
            return TextUtils.join(", ", coloredLineNames());
        }

        return linesText;
    }
}
