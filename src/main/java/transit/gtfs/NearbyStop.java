package transit.gtfs;

/**
 * A stop found by GtfsReader.findNearbyStops. The distance is in grid units while the search runs
 * and in meters once the reader returns the list.
 */
public class NearbyStop {
    private short stopIndex;
    private float distance;

    public NearbyStop(short stopIndex, float distance) {
        this.stopIndex = stopIndex;
        this.distance = distance;
    }

    public short getStopIndex() {
        return stopIndex;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * The reader uses this to turn grid units into meters before returning. Distances should only
     * be compared once they are in the same unit.
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }
}
