package app.transit.ui;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One leg of a route: a walk or a ride.
 */
public class RouteSegment {
    /**
     * Compare as TRANSIT.equals(mode), so a null mode is simply no match.
     */
    public static final String WALKING = "WALKING";
    public static final String TRANSIT = "TRANSIT";

    // WALKING or TRANSIT
    private String mode;
    // Short text such as "5 min"
    private String summaryText;
    private String instruction;
    // Walks give the distance, such as "400 m"
    private String details;
    // Null for a walk
    private TransitDetails transitDetails;
    /**
     * May be null. RouteResult skips a segment without points when drawing and framing.
     */
    private List<LatLng> points;

    public String getMode() {
        return mode;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getDetails() {
        return details;
    }

    public TransitDetails getTransitDetails() {
        return transitDetails;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
