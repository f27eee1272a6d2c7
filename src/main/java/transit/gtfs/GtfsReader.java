/*
 * Opens the app's binary transit feed file and decodes it on demand through one buffered cursor.
 * The constructor reads the header, a shared stop-name table, a delta-coded table of record
 * offsets for every calendar, route and stop, and a packed grid of stop coordinates, then builds
 * every Route and Stop. Route and ServiceCalendar read their records from wherever the cursor
 * sits, so their getters seek first and cache the result. Positions live in Web Mercator space
 * normalized to 0..1 and quantized to signed 16-bit units over the feed's bounding box, which the
 * nearby search and distance code use directly.
 */
package transit.gtfs;

import android.content.Context;

import com.drarenor.transitworld.main.AppUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class GtfsReader {

    private byte[] buffer = new byte[8192];
    /**
     * The buffer holds the file bytes starting at file offset filePos, and bufferPos indexes into
     * it, so filePos + bufferPos is the logical cursor; bufferPos may lie outside the buffer after
     * a seek or skip.
     */
    private int bufferLength, filePos, bufferPos;
    private RandomAccessFile file;
    private int version;
    private String feedName, dbName;

    /**
     * minX and minY are the bounding box origin in normalized Mercator space; scale maps the
     * larger box side onto 65535 units, and metersPerUnit converts those units to metres at the
     * box's middle latitude.
     */
    private float minX, minY, metersPerUnit, scale;

    private String[] stopNames;

    private ServiceCalendar[] calendars;
    private Route[] routes;
    private Stop[] stops;
    /**
     * Absolute file offsets of all calendars, then all routes, then all stops; seekRoute and
     * seekStop add the preceding counts to index into it.
     */
    private int[] offsets;
    private int stopCount, shapeOffset;
    /**
     * Two shorts per stop, x then y, in the quantized grid where -32768 is the box's minimum edge.
     */
    private short[] coords;

    public GtfsReader(Context context) {
        try {
            dbName = ".gtfs";
            file = new RandomAccessFile(AppUtils.getFilesDirFile(context, dbName + ".db"), "r");

            // The leading byte is read and discarded; the format fields start at the following
            // int.
            readByte();
            version = readInt();
            feedName = readString();
            minX = readFloat();
            float maxX = readFloat();
            minY = readFloat();
            float maxY = readFloat();
            // Both axes share one scale so the grid is not stretched: a box 0.02 wide and 0.01
            // tall gets 65535 / 0.02 units per normalized unit, and y then spans only half the
            // short range.
            scale = 65535f / Math.max(maxX - minX, maxY - minY);
            // The atan(sinh(...)) term is normToLat of the box's vertical midpoint, in radians;
            // the equator length times its cosine is the metre length of one normalized x unit
            // there, and dividing by scale gives metres per grid unit.
            metersPerUnit = (float) (40075000 * Math.cos(Math.atan(Math.sinh(Math.PI * (1 - minY - maxY)))) / scale);

            // Route also resolves its group name through this table by a 1-based index.
            int numStopNames = readVarInt();
            stopNames = new String[numStopNames];
            for (int i = 0; i < numStopNames; i++)
                stopNames[i] = readString();

            int numCalendars = readUShort();
            int numRoutes = readUShort();
            stopCount = readUShort();

            calendars = new ServiceCalendar[numCalendars];
            routes = new Route[numRoutes];
            stops = new Stop[stopCount];

            // This is a base offset; each following varint is the gap from the previous record,
            // summed as it goes, so base 1000 with gaps 0, 12, 30 gives offsets 1000, 1012, 1042.
            int offset = readInt();
            shapeOffset = readInt();
            // These three ints are read only to move the cursor past them.
            readInt();
            readInt();
            readInt();
            int numOffsets = numCalendars + numRoutes + stopCount;
            offsets = new int[numCalendars + numRoutes + stopCount];
            for (int i = 0; i < numOffsets; i++) {
                offset += readVarInt();
                offsets[i] = offset;
            }

            coords = new short[stopCount * 2];
            seekTo(shapeOffset);
            for (int i = 0; i < coords.length; i++)
                coords[i] = readShort();

            // Routes and stops are decoded eagerly here. If any step throws, the constructor
            // throws, so no partly initialized reader is handed out.
            loadRoutes();
            loadStops();

        }catch (Exception ex){
            throw new RuntimeException(ex);
        }
    }

    /**
     * Maps latitude in degrees to Mercator y in 0..1, with 0.5 at the equator and smaller values
     * northward; the constant converts degrees to radians.
     */
    public static float latToNorm(float lat) {
        lat = (float) (lat * 0.017453292519943295);
        return (float) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2);
    }

    /**
     * Inverse of latToNorm, returning degrees.
     */
    public static float normToLat(float y) {
        return (float) Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y)));
    }

    /**
     * Points outside the axis-aligned square of half-width maxDistance get Float.MAX_VALUE without
     * a square root; a point in the square's corner can still exceed maxDistance, so callers
     * compare again.
     */
    private static float distanceIfWithin(float x1, float y1, float x2, float y2, float maxDistance) {
        float xDiff = Math.abs(x1 - x2);

        if (xDiff < maxDistance) {
            float yDiff = Math.abs(y1 - y2);
            if (yDiff < maxDistance)
                return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
        }

        return Float.MAX_VALUE;
    }

    /**
     * Strings are a one-byte unsigned length followed by that many UTF-8 bytes, so at most 255
     * bytes; length 0 yields null, never an empty string.
     */
    public String readString() {
        int length = readUByte();

        if (length == 0)
            return null;

        byte[] string = new byte[length];
        for (int i = 0; i < length; i++)
            string[i] = readByte();

        try {
            return new String(string, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns stops within maxDistanceInMeters, nearest first, with distances converted to metres
     * at the end; maxResults 0 means no cap.
     */
    public List<NearbyStop> findNearbyStops(float lon, float lat, int maxResults, int maxDistanceInMeters) {
        float maxDistance = fromMeters(maxDistanceInMeters);
        float x = lonToX(lon);
        float y = latToY(lat);
        List<NearbyStop> nearbyStops = new ArrayList<NearbyStop>(maxResults);

        // Linear search
        int len = coords.length / 2;
        for (int i = 0; i < len; i++) {
            float distance = distanceIfWithin(coords[i * 2], coords[i * 2 + 1], x, y, maxDistance);
            if (distance < maxDistance) {
                // Once the list is full, a candidate not strictly closer than the last entry is
                // dropped; otherwise the last entry makes room, so the size never exceeds
                // maxResults.
                if (maxResults != 0 && nearbyStops.size() == maxResults) {
                    if (distance >= nearbyStops.get(maxResults - 1).getDistance())
                        continue;
                    nearbyStops.remove(maxResults - 1);
                }

                // Insert before the first farther entry, so equal distances keep scan order: [3,
                // 5] plus a new 5 gives [3, 5, new 5].
                int nearbyStopsSize = nearbyStops.size(), j = 0;
                for (; j < nearbyStopsSize; j++)
                    if (distance < nearbyStops.get(j).getDistance())
                        break;
                nearbyStops.add(j, new NearbyStop((short) i, distance));
            }
        }

        for (NearbyStop nearbyStop : nearbyStops)
            nearbyStop.setDistance(toMeters(nearbyStop.getDistance()));

        return nearbyStops;
    }

    public float toMeters(float a) {
        return metersPerUnit * a;
    }

    public float fromMeters(float a) {
        return a / metersPerUnit;
    }

    /**
     * The calendar index is also its slot at the start of offsets; the seek must come before the
     * constructor because ServiceCalendar reads from the cursor.
     */
    public ServiceCalendar getCalendar(int index) {
        if (calendars[index] == null) {
            seekTo(offsets[index]);
            calendars[index] = new ServiceCalendar(this);
        }
        return calendars[index];
    }

    /**
     * On a cache miss the cursor is moved to the route record before Route's constructor reads its
     * header fields.
     */
    public Route getRoute(int index) {
        Route route;
        if ((route = routes[index]) != null)
            return route;
        else {
            seekRoute(index);
            return routes[index] = new Route(this, (short) index, stopNames);
        }
    }

    public Route[] loadRoutes() {
        int routesLength = routes.length;
        Route[] routeList = new Route[routesLength];
        for (int i = 0; i < routesLength; i++)
            routeList[i] = getRoute(i);
        return routeList;
    }

    /**
     * The cache slot comes from Stop.toIndex(key); a new stop gets the shared cache array and
     * coordinates converted from the grid back to degrees.
     */
    public Stop getStop(int key) {
        int i = Stop.toIndex(key);
        if (stops[i] == null) {
            short id = (short) i;
            stops[i] = new Stop(this, id);
            stops[i].setStops(stops);
            stops[i].setLatitude(normToLat(getStopLat(id)));
            stops[i].setLongitude(normToLon(getStopLon(id)));
        }
        return stops[i];
    }

    /**
     * Sets each cached stop's distance in metres from the given point; a limit of Float.MAX_VALUE
     * makes distanceIfWithin always compute the distance, and a failure for a stop records -1.
     */
    public void updateStopDistances(float lon, float lat) {
        float x = lonToX(lon);
        float y = latToY(lat);
        for (Stop stop : stops) {
            try {
                stop.setDistance(toMeters(distanceIfWithin(coords[stop.getId() * 2], coords[stop.getId() * 2 + 1], x, y, Float.MAX_VALUE)));
            } catch (Exception e) {
                stop.setDistance(-1.0);
            }
        }
    }

    /**
     * Fills the stop cache and calls getRoutes on each stop; the returned array is new, so sorting
     * it leaves the cache order unchanged.
     */
    public Stop[] loadStops() {
        int stopsLength = stops.length;
        Stop[] stopList = new Stop[stopsLength];
        for (int i = 0; i < stopsLength; i++) {
            stopList[i] = getStop(i);
            stopList[i].getRoutes();
        }
        return stopList;
    }


    /**
     * Refills only when the cursor has left the buffer. At exactly the end, the file pointer
     * already follows the buffered bytes and reading continues; any other position, including a
     * negative one after a backward seekTo, needs an explicit seek. filePos then absorbs bufferPos
     * so the logical position stays the same.
     */
    public byte readByte() {
        if (bufferPos < 0 || bufferPos >= bufferLength) {
            try {
                if (bufferPos != bufferLength)
                    file.seek(filePos + bufferPos);
                filePos += bufferPos;
                bufferPos = 0;
                // At end of file read returns -1: the read fails instead of returning stale bytes.
                bufferLength = file.read(buffer);
                if (bufferLength < 0)
                    throw new EOFException();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return buffer[bufferPos++];
    }

    /**
     * Little-endian base-128: each byte above 127 adds its low 7 bits and continues, so bytes 0xAC
     * 0x02 give 44 + (2 << 7) = 300.
     */
    public int readVarInt() {
        int i, shift = 0, value = 0;
        for (; (i = readUByte()) > 127; shift += 7)
            value += (i % 128) << shift;
        return value + (i << shift);
    }

    private int readUShort() {
        return (readUByte() << 8) + (readUByte() << 0);
    }

    /**
     * Only moves the logical cursor; the next readByte serves from the buffer if offset falls
     * inside it and seeks the file otherwise.
     */
    private void seekTo(int offset) {
        bufferPos = offset - filePos;
    }

    /**
     * Lets stop ids 32768..65535, which a short holds as negative values, index coords: -1 becomes
     * 65535.
     */
    private static final int toUnsigned(short value) {
        if (value < 0)
            return value + 65536;
        return value;
    }

    public static float lonToNorm(float lon) {
        return (lon + 180) / 360;
    }

    public static float normToLon(float x) {
        return x * 360 - 180;
    }

    private int readUByte() {
        return readByte() & 0xFF;
    }

    private float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    /**
     * Big-endian, like the short readers.
     */
    private int readInt() {
        return (readUByte() << 24) + (readUByte() << 16) + (readUByte() << 8) + (readUByte() << 0);
    }

    void seekRoute(int index) {
        seekTo(offsets[calendars.length + index]);
    }

    /**
     * Stop records follow all calendar and route records in offsets.
     */
    void seekStop(int index) {
        seekTo(offsets[calendars.length + routes.length + Stop.toIndex(index)]);
    }

    /**
     * Like seekTo, this moves only the logical cursor and reads no bytes.
     */
    public void skip(int n) {
        bufferPos += n;
    }

    public void skipString() {
        skip(readUByte());
    }

    public void close() {
        try {
            file.close();
        } catch (Throwable t) {
        }
    }

    public int getVersion() {
        return version;
    }

    public float getStopLat(short id) {
        // Undoes the grid offset and scale, giving normalized Mercator y rather than degrees;
        // getStop passes it through normToLat.
        return minY + (coords[toUnsigned(id) * 2 + 1] + 32768) / scale;
    }

    public float getStopLon(short id) {
        return minX + (coords[toUnsigned(id) * 2] + 32768) / scale;
    }

    public float lonToX(float lon) {
        // At the box's minX the result is -32768, and at minX + 65535 / scale it is 32767.
        return (lonToNorm(lon) - minX) * scale - 32768;
    }

    public float latToY(float lat) {
        return (latToNorm(lat) - minY) * scale - 32768;
    }

    public int readCount(){
        return readUByte();
    }

    public short readShort() {
        return (short) ((readUByte() << 8) + (readUByte() << 0));
    }
}
