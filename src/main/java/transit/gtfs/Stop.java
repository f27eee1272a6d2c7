package transit.gtfs;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop of the timetable. The record at the stop's offset holds its name, then a varint count
 * and that many 16-bit route indices. Coordinates are not in the record; the reader sets them
 * from its coordinate block.
 */
public class Stop implements Comparable<Stop> {
    private GtfsReader reader;
    private short id;
    private String name;
    private short[] routeIndices;
    private List<Route> routes;
    private Stop[] stops;
    private float latitude, longitude;
    /**
     * -1 means unknown until a distance is set, and compareTo sorts such stops last.
     */
    private double distance = -1.0;

    public Stop(GtfsReader reader, short id) {
        this.reader = reader;
        this.id = id;
        // The whole record is read here: getRoute seeks elsewhere, and the read position is
        // shared with the reader.
        reader.seekStop(id);
        name = reader.readString();
        // A varint count of zero gives a stop with no routes.
        routeIndices = new short[reader.readVarInt()];
        for (int i = 0; i < routeIndices.length; i++)
            routeIndices[i] = reader.readShort();
    }

    /**
     * Ids are unsigned 16-bit values, so a negative short maps to key + 65536.
     */
    public static int toIndex(int key) {
        // For example, -1 becomes 65535 and -32768 becomes 32768.
        if (key < 0)
            return key + 65536;
        return key;
    }

    public void setStops(Stop[] stops) {
        this.stops = stops;
    }

    public short getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Route> getRoutes() {
        // Routes are resolved on the first call and then cached. The record itself was already
        // read in the constructor, so no seek happens here.
        if (routes == null) {
            List<Route> list = new ArrayList<Route>(routeIndices.length);
            for (short index : routeIndices)
                list.add(reader.getRoute(toIndex(index)));
            routes = list;
        }
        return routes;
    }

    public String[] getLineNames() {
        List<Route> list = getRoutes();
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = list.get(i).getShortName();
        return names;
    }

    public int[] getLineColors() {
        List<Route> list = getRoutes();
        int[] colors = new int[list.size()];
        for (int i = 0; i < colors.length; i++)
            colors[i] = list.get(i).getColor();
        return colors;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    /**
     * Stored as float and widened on return, so the value keeps only float precision.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Meters from the last position given to GtfsReader.updateStopDistances; -1 when unknown.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Nearest first. A stop whose distance is unknown (negative) sorts after all others.
     */
    @Override
    public int compareTo(Stop o) {
        boolean unknown = distance < 0, otherUnknown = o.distance < 0;
        // Boolean.compare puts true after false, so an unknown distance sorts last. Two unknown
        // distances compare equal.
        if (unknown || otherUnknown)
            return Boolean.compare(unknown, otherUnknown);
        return Double.compare(distance, o.distance);
    }
}
