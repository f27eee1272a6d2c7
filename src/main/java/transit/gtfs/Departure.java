package transit.gtfs;

import java.util.ArrayList;

/**
 * One departure of a trip from a stop. time is the trip's start at its first stop as an absolute
 * minute index, and stopOffsets holds the minutes from the first stop to each stop of the pattern.
 */
public class Departure implements Comparable<Departure> {
    private GtfsReader reader;
    private Route route;
    private short[] stopIds;
    private int departIndex, arriveIndex;
    private int time;
    private short[] stopOffsets;

    public Departure(GtfsReader reader, Route route, short[] stopIds, int departIndex, int arriveIndex, int time, short[] stopOffsets) {
        this.reader = reader;
        this.route = route;
        this.stopIds = stopIds;
        this.departIndex = departIndex;
        this.arriveIndex = arriveIndex;
        this.time = time;
        this.stopOffsets = stopOffsets;
    }

    /**
     * The minute index at which the trip leaves the boarding stop.
     */
    public int getTime() {
        // For example, a trip starting at minute 480 with an offset of 12 at the boarding stop
        // gives 492.
        return time + stopOffsets[departIndex];
    }

    /**
     * The stop where the match closed: the destination asked for, or the last stop of the pattern.
     */
    public Stop getDestination() {
        return reader.getStop(stopIds[arriveIndex]);
    }

    public Route getRoute() {
        return route;
    }

    @Override
    public int compareTo(Departure o) {
        // Orders by the time the trip leaves the boarding stop, not by the trip's start.
        // Integer.compare avoids the overflow that subtraction could cause.
        return Integer.compare(getTime(), o.getTime());
    }

    public static class DepartureList extends ArrayList<Departure> {
        private int fromTime;

        public DepartureList(int fromTime) {
            this.fromTime = fromTime;
        }

        public int getFromTime() {
            return fromTime;
        }
    }
}
