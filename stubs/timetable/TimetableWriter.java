/*
 * TimetableWriter: writes the app's sample offline timetable, the file `.gtfs.db` that
 * transit.gtfs.GtfsReader reads, and zips it as the one entry `.gtfs.db` into the zip path given
 * (the app ships it as src/main/assets/gtfs.zip). Plain Java 17, no dependencies:
 *
 *     java stubs/timetable/TimetableWriter.java src/main/assets/gtfs.zip
 *
 * The data below is a small made-up network around Tel Aviv centre (32.0853, 34.7818): 8 stops,
 * a bus line, a tram line, a railway line and a shared taxi line, two directions each; the shared
 * taxi also has an hourly detour by Tel Aviv HaShalom.
 *
 * Calendars (day = days since 2000-01-01; weekday bit (day + 6) % 7, so bit 0 = Sunday ...
 * bit 5 = Friday, bit 6 = Saturday), each from 2026-01-01 to 2049-12-31:
 *   0 weekday, Sunday to Thursday; exceptions 2026-09-21 (Monday, Yom Kippur) and 2027-04-22
 *     (Thursday, Passover): no service at all, and 2026-12-24 (a Thursday: no weekday service);
 *   1 Friday; exceptions 2026-12-24, so the Friday timetable runs on that Thursday instead,
 *     and 2027-04-23, so only Saturday evening runs after Passover (no bus, tram or train for
 *     two days, which sends the app to its substitute service days);
 *   2 Saturday, evening service only;
 *   3 every day, no exceptions: the shared taxi (sherut) line that runs on Shabbat too.
 * An exception day flips the weekday rule (ServiceCalendar.runsOn), which holds from startDay to
 * endDay.
 *
 * File layout (big-endian; varints little-endian base 128), as GtfsReader's constructor reads it:
 *   byte 0 (unused), int version, string feed name, float minX, maxX, minY, maxY (normalised
 *   Web Mercator, 0..1, y = 0 at the north edge), varint + strings name table (route group
 *   names, referenced 1-based), ushort calendar/route/stop counts, int base offset,
 *   int shapeOffset, 3 unused ints, one varint offset delta per record (calendars, routes,
 *   stops), the records, and at shapeOffset one (x, y) pair of signed 16-bit grid values per
 *   stop. A string is one length byte and UTF-8 bytes (length 0 reads as null).
 *   Calendar: byte weekday mask, short startDay, short endDay, varint n, n shorts exception days.
 *   Route: byte type, byte hue (0-255 over 0-360 degrees), varint group name index (0 = none),
 *   string short name, string long name, varint pattern count, per pattern varint n + n short
 *   stop ids; then per pattern: varint segment count, per segment varint (groups << 1), one
 *   delta byte per hop (127 escapes a following varint), per group ubyte calendar count, varint
 *   calendar ids, varint departure count, varint departure minutes delta-coded (the first one
 *   is the minute of the day the trip leaves its first stop).
 *   Stop: string name, varint n, n short route indices.
 * Finally the first 100 bytes are XOR-encoded the way AppUtils.xorFileHeader decodes them, with
 * the key "Timetable_" (R.string.validator) + "israel": byte i ^ key[i] below the key length,
 * else byte i ^ i.
 */

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TimetableWriter {

    record Stop(String name, float lat, float lon) {}

    record Calendar(int weekdayMask, int startDay, int endDay, int... exceptionDays) {}

    /** Departures of one calendar: minutes of the day at the pattern's first stop. */
    record Group(int calendar, int[] times) {}

    /** Minutes between consecutive stops, shared by the groups of the segment. */
    record Segment(int[] hops, Group... groups) {}

    record Pattern(int[] stops, Segment... segments) {}

    record Line(int type, int hue, int groupName, String shortName, String longName, Pattern... patterns) {}

    static final String KEY = "Timetable_" + "israel";
    static final int VERSION = 1;
    static final String FEED = "Tel Aviv sample";
    static final String[] NAMES = {"Dan", "Israel Railways"};

    static final int WEEKDAY = 0, FRIDAY = 1, SATURDAY = 2, EVERY_DAY = 3;

    static final Calendar[] CALENDARS = {
            new Calendar(0x1F, day(2026, 1, 1), day(2049, 12, 31), day(2026, 9, 21), day(2026, 12, 24), day(2027, 4, 22)),
            new Calendar(0x20, day(2026, 1, 1), day(2049, 12, 31), day(2026, 12, 24), day(2027, 4, 23)),
            new Calendar(0x40, day(2026, 1, 1), day(2049, 12, 31)),
            new Calendar(0x7F, day(2026, 1, 1), day(2049, 12, 31)),
    };

    static final Stop[] STOPS = {
            new Stop("Ibn Gabirol/Arlozorov", 32.0857f, 34.7822f),
            new Stop("Rabin Square", 32.0810f, 34.7808f),
            new Stop("Ibn Gabirol/Jabotinsky", 32.0895f, 34.7836f),
            new Stop("Dizengoff/Frishman", 32.0800f, 34.7745f),
            new Stop("Arlozorov/Weizmann", 32.0870f, 34.7900f),
            new Stop("Tel Aviv Savidor Center", 32.0839f, 34.7983f),
            new Stop("Tel Aviv HaShalom", 32.0733f, 34.7930f),
            new Stop("Ibn Gabirol/Pinkas", 32.0935f, 34.7850f),
    };

    // Types: <2 Subway, <9 Tram, <18 Railway, <28 Suburban, <34 Urban, <57 Ferry, <85 Bus,
    // <99 Funicular, <112 Taxi, else Flight.
    static final Line[] LINES = {
            new Line(70, 150, 1, "5", "Dizengoff/Frishman - Ibn Gabirol/Pinkas",
                    new Pattern(new int[]{3, 1, 0, 2, 7},
                            new Segment(new int[]{4, 3, 3, 3},
                                    new Group(WEEKDAY, every(hm(5, 30), hm(23, 30), 15)),
                                    new Group(FRIDAY, every(hm(6, 0), hm(15, 0), 30))),
                            new Segment(new int[]{3, 2, 2, 2},
                                    new Group(SATURDAY, every(hm(19, 0), hm(23, 0), 30)))),
                    new Pattern(new int[]{7, 2, 0, 1, 3},
                            new Segment(new int[]{3, 3, 3, 4},
                                    new Group(WEEKDAY, every(hm(5, 40), hm(23, 40), 15)),
                                    new Group(FRIDAY, every(hm(6, 10), hm(15, 10), 30))),
                            new Segment(new int[]{2, 2, 2, 3},
                                    new Group(SATURDAY, every(hm(19, 10), hm(23, 10), 30))))),
            new Line(5, 85, 0, "G", "Savidor Center - HaShalom",
                    new Pattern(new int[]{5, 4, 0, 1, 6},
                            new Segment(new int[]{3, 3, 2, 4},
                                    new Group(WEEKDAY, every(hm(5, 30), hm(23, 30), 20)),
                                    new Group(FRIDAY, every(hm(6, 0), hm(16, 0), 20)),
                                    new Group(SATURDAY, every(hm(20, 0), hm(23, 0), 60)))),
                    new Pattern(new int[]{6, 1, 0, 4, 5},
                            new Segment(new int[]{4, 2, 3, 3},
                                    new Group(WEEKDAY, every(hm(5, 40), hm(23, 40), 20)),
                                    new Group(FRIDAY, every(hm(6, 10), hm(16, 10), 20)),
                                    new Group(SATURDAY, every(hm(20, 10), hm(23, 10), 60))))),
            new Line(12, 21, 2, "R1", "Tel Aviv HaShalom - Tel Aviv Savidor Center",
                    new Pattern(new int[]{6, 5},
                            new Segment(new int[]{4},
                                    new Group(WEEKDAY, every(hm(5, 30), hm(23, 30), 30)),
                                    new Group(FRIDAY, every(hm(6, 0), hm(14, 0), 30)),
                                    new Group(SATURDAY, every(hm(20, 0), hm(23, 0), 60)))),
                    new Pattern(new int[]{5, 6},
                            new Segment(new int[]{4},
                                    new Group(WEEKDAY, every(hm(5, 45), hm(23, 45), 30)),
                                    new Group(FRIDAY, every(hm(6, 15), hm(14, 15), 30)),
                                    new Group(SATURDAY, every(hm(20, 15), hm(23, 15), 60))))),
            new Line(100, 200, 0, "4", "Rabin Square - Dizengoff/Frishman",
                    new Pattern(new int[]{1, 3},
                            new Segment(new int[]{5}, new Group(EVERY_DAY, every(hm(0, 0), hm(23, 40), 20)))),
                    new Pattern(new int[]{3, 1},
                            new Segment(new int[]{5}, new Group(EVERY_DAY, every(hm(0, 10), hm(23, 50), 20)))),
                    new Pattern(new int[]{1, 6, 3},
                            new Segment(new int[]{6, 9}, new Group(EVERY_DAY, every(hm(6, 5), hm(22, 5), 60))))),
    };

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java TimetableWriter.java OUT.zip");
            System.exit(2);
        }
        byte[] db = build();
        if (db.length <= 100)
            throw new IllegalStateException("database must be longer than 100 bytes");
        for (int i = 0; i < 100; i++)
            db[i] ^= i < KEY.length() ? KEY.charAt(i) : i;

        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(args[0]))) {
            ZipEntry entry = new ZipEntry(".gtfs.db");
            // A fixed time keeps the zip the same from run to run.
            entry.setTime(LocalDate.of(2026, 1, 1).toEpochDay() * 86400000L);
            zip.putNextEntry(entry);
            zip.write(db);
            zip.closeEntry();
        }
        System.out.println("wrote " + args[0] + ": .gtfs.db, " + db.length + " bytes");
    }

    static byte[] build() throws IOException {
        List<byte[]> records = new ArrayList<>();
        for (Calendar c : CALENDARS)
            records.add(calendar(c));
        for (Line l : LINES)
            records.add(route(l));
        for (int i = 0; i < STOPS.length; i++)
            records.add(stop(i));

        // The base offset is where the first record starts, so the first delta is 0 and each
        // later one is the length of the record before it.
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int previousLength = 0;
        for (byte[] r : records) {
            varint(table, previousLength);
            body.write(r);
            previousLength = r.length;
        }

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Stop s : STOPS) {
            minX = Math.min(minX, lonToNorm(s.lon()));
            maxX = Math.max(maxX, lonToNorm(s.lon()));
            minY = Math.min(minY, latToNorm(s.lat()));
            maxY = Math.max(maxY, latToNorm(s.lat()));
        }
        // About 100 m of margin around the stops.
        float margin = 0.000003f;
        minX -= margin;
        maxX += margin;
        minY -= margin;
        maxY += margin;
        float scale = 65535f / Math.max(maxX - minX, maxY - minY);

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeByte(0);
        out.writeInt(VERSION);
        string(out, FEED);
        out.writeFloat(minX);
        out.writeFloat(maxX);
        out.writeFloat(minY);
        out.writeFloat(maxY);
        varint(out, NAMES.length);
        for (String name : NAMES)
            string(out, name);
        out.writeShort(CALENDARS.length);
        out.writeShort(LINES.length);
        out.writeShort(STOPS.length);

        // The five ints below and the offset table come before the first record.
        int base = file.size() + 5 * 4 + table.size();
        int shapeOffset = base + body.size();
        out.writeInt(base);
        out.writeInt(shapeOffset);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        table.writeTo(out);
        body.writeTo(out);

        // Grid values as GtfsReader.lonToX and latToY compute them, in the same float arithmetic.
        for (Stop s : STOPS) {
            out.writeShort(grid((lonToNorm(s.lon()) - minX) * scale - 32768));
            out.writeShort(grid((latToNorm(s.lat()) - minY) * scale - 32768));
        }
        out.flush();
        return file.toByteArray();
    }

    static byte[] calendar(Calendar c) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(c.weekdayMask());
        out.writeShort(c.startDay());
        out.writeShort(c.endDay());
        varint(out, c.exceptionDays().length);
        for (int d : c.exceptionDays())
            out.writeShort(d);
        return bytes.toByteArray();
    }

    static byte[] route(Line l) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(l.type());
        out.writeByte(l.hue());
        varint(out, l.groupName());
        string(out, l.shortName());
        string(out, l.longName());
        varint(out, l.patterns().length);
        for (Pattern p : l.patterns()) {
            varint(out, p.stops().length);
            for (int s : p.stops())
                out.writeShort(s);
        }
        for (Pattern p : l.patterns()) {
            varint(out, p.segments().length);
            for (Segment seg : p.segments()) {
                if (seg.hops().length != p.stops().length - 1)
                    throw new IllegalArgumentException("one hop per pair of stops");
                // The low bit stays 0: one delta per hop, not arrival and departure pairs.
                varint(out, seg.groups().length << 1);
                for (int hop : seg.hops()) {
                    if (hop < 0)
                        throw new IllegalArgumentException("negative hop");
                    if (hop >= 127) {
                        out.writeByte(127);
                        varint(out, hop - 127);
                    } else
                        out.writeByte(hop);
                }
                for (Group g : seg.groups()) {
                    out.writeByte(1);
                    varint(out, g.calendar());
                    varint(out, g.times().length);
                    int previous = 0;
                    for (int t : g.times()) {
                        varint(out, t - previous);
                        previous = t;
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    static byte[] stop(int index) throws IOException {
        // A stop lists each line that has a pattern through it, in line order.
        TreeSet<Integer> lines = new TreeSet<>();
        for (int i = 0; i < LINES.length; i++)
            for (Pattern p : LINES[i].patterns())
                for (int s : p.stops())
                    if (s == index)
                        lines.add(i);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        string(out, STOPS[index].name());
        varint(out, lines.size());
        for (int line : lines)
            out.writeShort(line);
        return bytes.toByteArray();
    }

    static void string(DataOutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length == 0 || bytes.length > 255)
            throw new IllegalArgumentException("string length must be 1 to 255 bytes: " + s);
        out.writeByte(bytes.length);
        out.write(bytes);
    }

    static void varint(java.io.OutputStream out, int value) throws IOException {
        while (value > 127) {
            out.write(value & 127 | 128);
            value >>>= 7;
        }
        out.write(value);
    }

    static short grid(float value) {
        return (short) Math.max(-32768, Math.min(32767, Math.round(value)));
    }

    // The same float arithmetic as GtfsReader.lonToNorm and latToNorm.
    static float lonToNorm(float lon) {
        return (lon + 180) / 360;
    }

    static float latToNorm(float lat) {
        lat = (float) (lat * 0.017453292519943295);
        return (float) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2);
    }

    static int day(int year, int month, int dayOfMonth) {
        return (int) (LocalDate.of(year, month, dayOfMonth).toEpochDay() - LocalDate.of(2000, 1, 1).toEpochDay());
    }

    static int hm(int hour, int minute) {
        return hour * 60 + minute;
    }

    static int[] every(int from, int to, int step) {
        int[] times = new int[(to - from) / step + 1];
        for (int i = 0; i < times.length; i++)
            times[i] = from + i * step;
        return times;
    }
}
