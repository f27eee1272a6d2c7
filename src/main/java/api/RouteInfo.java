package api;

/**
 * A stop: its distance in metres from the requested point (sent as id), name and position.
 */
public class RouteInfo {
    /**
     * Holds the distance in metres as text, not a stop identifier.
     */
    private String id;
    private String name;
    private double latitude;
    private double longitude;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
