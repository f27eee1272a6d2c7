package app.transit.ui;

import android.content.Context;

import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.drarenor.transitworld.main.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One route found by the routes endpoint: its legs, times, cost and the two ends. The start and
 * destination names are not sent by the server; the screen sets them from the user's places.
 */
public class RouteResult {
    /**
     * An opaque grey in ARGB, shared by every walking line.
     */
    private static final int WALK_COLOR = 0xff9e9e9e;
    /**
     * Dash and gap lengths are in pixels. The one list is shared by every walking polyline.
     */
    private static final List<PatternItem> WALK_PATTERN = Arrays.asList(new Dash(20), new Gap(12));

    private List<RouteSegment> segments;
    // Display text, such as "08:05"
    private String startTime;
    private String endTime;
    // In seconds
    private int duration;
    // Fare as display text without separator, such as "₪5.50", or empty
    private String cost;
    private String originAddress;
    private String destinationAddress;
    // The stop where the last ride ends, or null when the route has no ride
    private String destinationStop;
    private LatLng origin;
    private LatLng destination;
    private String startName;
    private String destinationName;

    public List<RouteSegment> getSegments() {
        // Never null, so callers can loop without a check. The empty list is new on each call, so
        // adding to it changes nothing stored.
        return segments != null ? segments : new ArrayList<RouteSegment>();
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDuration() {
        // duration is in seconds.
        return AppUtils.formatDuration(duration);
    }

    /**
     * The fare with its leading separator, such as " · ₪5.50", so it can follow the duration
     * directly; empty when there is no fare.
     */
    public String getCost() {
        // For example, "₪5.50" gives " · ₪5.50". Null or "" gives "", so nothing is left after the
        // duration.
        return cost == null || cost.isEmpty() ? "" : " · " + cost;
    }

    public String getOriginAddress() {
        return originAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getDestinationStop() {
        return destinationStop;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    /**
     * Covers the two ends and every point of every segment. There must be at least one point.
     */
    public LatLngBounds getBounds() {
        // LatLngBounds.Builder.build throws IllegalStateException when nothing was included. A
        // route therefore needs an end or a point before it can be framed.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        if (origin != null) builder.include(origin);
        if (destination != null) builder.include(destination);
        for (RouteSegment segment : getSegments()) {
            // Segments without points are skipped rather than failing.
            if (segment.getPoints() != null) {
                for (LatLng point : segment.getPoints()) {
                    builder.include(point);
                }
            }
        }
        return builder.build();
    }

    /**
     * One line per segment: walks grey and dashed, rides in the line's colour.
     */
    public List<PolylineOptions> getPolylines() {
        List<PolylineOptions> polylines = new ArrayList<>();
        for (RouteSegment segment : getSegments()) {
            // A segment without points draws nothing and adds no polyline.
            if (segment.getPoints() == null || segment.getPoints().isEmpty()) continue;
            PolylineOptions options = new PolylineOptions().addAll(segment.getPoints());
            TransitDetails details = segment.getTransitDetails();
            // A TRANSIT segment without details, and any other mode, gets the walking style.
            if (RouteSegment.TRANSIT.equals(segment.getMode()) && details != null) {
                // Width is in pixels. The colour is the line's ARGB background colour.
                options.color(details.getBackgroundColor()).width(12);
            } else {
                options.color(WALK_COLOR).width(8).pattern(WALK_PATTERN);
            }
            polylines.add(options);
        }
        return polylines;
    }

    /**
     * A marker at the origin titled with the start name and one at the destination titled with
     * the destination name; an end without a position gets none.
     */
    public List<MarkerOptions> getMarkers(Context context) {
        List<MarkerOptions> markers = new ArrayList<>();
        if (origin != null) {
            // A start name set by the screen wins. Without one, the server's address becomes the
            // title.
            markers.add(new MarkerOptions().position(origin).title(startName != null ? startName : originAddress));
        }
        if (destination != null) {
            markers.add(new MarkerOptions().position(destination).title(destinationName != null ? destinationName : destinationAddress));
        }
        return markers;
    }

    /**
     * Plain text: from the start to the destination, the times and duration, then one line per
     * segment.
     */
    public String getShareText(Context context) {
        StringBuilder text = new StringBuilder();
        // The names set by the screen win over the server's addresses, as they do for the markers.
        text.append("From ").append(startName != null ? startName : originAddress);
        text.append(" to ");
        text.append(destinationName != null ? destinationName : destinationAddress);
        text.append('\n');
        text.append(startTime).append(" - ").append(endTime);
        String durationText = getDuration();
        if (!durationText.isEmpty()) {
            // trim drops any padding of the formatted duration inside the brackets, such as " (25
            // min)".
            text.append(" (").append(durationText.trim()).append(')');
        }
        for (RouteSegment segment : getSegments()) {
            // A segment with no instruction adds no empty line.
            if (segment.getInstruction() != null && !segment.getInstruction().isEmpty()) {
                text.append('\n').append(segment.getInstruction());
            }
        }
        return text.toString();
    }
}
