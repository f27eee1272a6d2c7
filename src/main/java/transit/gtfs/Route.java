/*
 * Holds one route's header and, on demand, its timetable decoded from the reader. The constructor
 * reads the short header at the cursor; loadDetails later seeks back to the same record, steps
 * over that header, and decodes the long name, the stop patterns, and each pattern's segments of
 * stop-time offsets and per-calendar departure lists. findDepartures pairs a boarding stop with a
 * later end stop in each pattern and emits departures whose calendars run that day.
 * getDeparturesFrom trims them to a start time and may extend into the next day, and
 * getStopSequences merges patterns into columns of same-named stops.
 */
package transit.gtfs;

import android.graphics.Color;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class Route implements Comparable<Route> {
    private GtfsReader reader;
    private short id;
    private String shortName, groupName;
    private String longName;
    private byte type;
    private int color;
    private Pattern[] patterns;

    /**
     * Reads at the current cursor, so GtfsReader.getRoute seeks first. The hue byte's 0..255 range
     * maps onto 0..360 degrees; a group index of 0 means none, and otherwise it is 1-based into
     * the shared stop name table.
     */
    Route(GtfsReader db, short id, String[] stopNames) {
        this.reader = db;
        this.id = id;
        type = db.readByte();
        color = Color.HSVToColor(new float[]{db.readCount() * 360 / 255f, 1.0653532E9f, 0.6f});
        int groupNameIndex = db.readVarInt();
        groupName = groupNameIndex != 0 ? stopNames[groupNameIndex - 1] : null;
        shortName = db.readString();
        longName = db.readString();
    }

    /**
     * The header is reread in the constructor's field order only to advance the cursor.
     * loadSegments has no effect without loadStops, since segments follow the patterns in the
     * record.
     */
    private void loadDetails(boolean loadName, boolean loadStops, boolean loadSegments) {
        reader.seekRoute(id);
        reader.readByte();
        reader.readCount();
        reader.readVarInt();
        reader.readString();

        if (loadName)
            longName = reader.readString();

        if (loadStops) {
            if (!loadName)
                reader.skipString();

            // Each pattern is a stop count followed by that many short stop ids.
            patterns = new Pattern[reader.readVarInt()];
            for (int i = 0; i < patterns.length; i++) {
                int nStops = reader.readVarInt();
                short[] direction = new short[nStops];
                for (int j = 0; j < nStops; j++)
                    direction[j] = reader.readShort();
                patterns[i] = new Pattern(direction);
            }

            if (loadSegments) {
                for (int i = 0; i < patterns.length; i++) {
                    ArrayList<Segment> segmentsList = new ArrayList<Segment>();
                    // One raw segment can yield several Segment objects, one per calendar group,
                    // all sharing its offset arrays.
                    Segment[] segments = new Segment[reader.readVarInt()];
                    int stopsCount = patterns[i].stopIds.length;
                    short[] previousDeltas = null;

                    for (int j = 0; j < segments.length; j++) {
                        // Bit 0 marks separate arrival and departure offsets per stop; the
                        // remaining bits give the number of calendar groups that follow.
                        int segmentHeader = reader.readVarInt();
                        boolean arrivalsAndDepartures = (segmentHeader & 0x1) != 0;
                        short[] deltas;
                        // Without split times there is one delta per stop after the first; with
                        // them each middle stop has an arrival and a departure delta and the last
                        // stop only an arrival, so n stops need 2n - 3.
                        if (arrivalsAndDepartures)
                            deltas = new short[2 * stopsCount - 3];
                        else
                            deltas = new short[stopsCount - 1];
                        int k;
                        for (k = 0; k < deltas.length; ++k) {
                            // A signed byte where 127 is an escape to which the following varint
                            // is added: 127 then varint 73 gives 200.
                            deltas[k] = (short) reader.readByte();
                            if (deltas[k] == 127) {
                                deltas[k] += (short) reader.readVarInt();
                            }
                            // A value below -1 repeats that many entries of the previous segment
                            if (deltas[k] < -1) {
                                // -3 at k = 2 copies previous entries 2, 3 and 4, and the loop
                                // carries on at 5; -1 stays an ordinary delta.
                                int repeat = -deltas[k];
                                for (int r = 0; r < repeat; ++r) {
                                    deltas[k + r] = previousDeltas[k + r];
                                }
                                k += repeat - 1;
                            }
                        }
                        short[] stopOffsets = new short[stopsCount];
                        short offset = 0;
                        short[] stopDepartureOffsets;
                        if (arrivalsAndDepartures) {
                            stopDepartureOffsets = new short[k];
                        } else {
                            stopDepartureOffsets = deltas;
                        }

                        // Running sums turn deltas into offsets from the first stop, whose offset
                        // stays 0. With split times even positions are arrivals and odd ones
                        // departures: for 4 stops, deltas 5, 1, 4, 1, 6 give arrivals 5, 10, 17 at
                        // stops 1 to 3 and departures 6, 11 at stops 1 and 2.
                        for (int position = 0; position < deltas.length; ++position) {
                            offset += deltas[position];
                            if (arrivalsAndDepartures) {
                                if (position % 2 == 0) {
                                    stopOffsets[position / 2 + 1] = offset;
                                } else {
                                    stopDepartureOffsets[position / 2 + 1] = offset;
                                }
                            } else {
                                stopOffsets[position + 1] = offset;
                            }
                        }
                        if (arrivalsAndDepartures) {
                            stopDepartureOffsets[stopsCount - 1] = stopOffsets[stopsCount - 1];
                        }
                        // Each group lists the calendar ids and departure times that share this
                        // segment's offsets.
                        for (int group = 0; group < segmentHeader >> 1; ++group) {
                            int calendarCount = reader.readCount();

                            short[] calendarIds = new short[calendarCount];
                            for (int c = 0; c < calendarIds.length; ++c) {
                                calendarIds[c] = (short) reader.readVarInt();
                            }
                            int departureCount = reader.readVarInt();
                            short[] departureOffsets = new short[departureCount];
                            // Departure times are delta coded within the group: varints 360, 30,
                            // 30 give 360, 390, 420.
                            int departureTime = 0;
                            for (int d = 0; d < departureOffsets.length; ++d) {
                                departureOffsets[d] = (short) (departureTime + reader.readVarInt());
                                departureTime = departureOffsets[d];
                            }
                            segmentsList.add(new Segment(calendarIds, deltas, stopOffsets, departureOffsets));
                        }
                        // Repeat codes in the next raw segment copy from this one's deltas.
                        previousDeltas = deltas;
                    }
                    patterns[i].segments = segmentsList.toArray(new Segment[segmentsList.size()]);
                }
            }
        }
    }

    /**
     * Keeps the first departure at each time and drops later ones with the same time; below API
     * 24, where removeIf is unavailable, the list comes back unchanged.
     */
    private Departure.DepartureList removeDuplicateTimes(Departure.DepartureList list) {
        Set<Integer> stopTimes = new HashSet<Integer>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            list.removeIf(hasDuplicate(stopTimes));
        }
        return list;
    }

    /**
     * Each departure is stamped day * 1440 plus its segment's departure offset. The latest
     * occurrence of stop before an end stop is the boarding point; the end stop is destination, or
     * the pattern's last stop when destination is null, so boarding at a pattern's final stop
     * yields nothing.
     */
    public Departure.DepartureList findDepartures(Stop stop, Stop destination, int day) {
        // Caches runsOn results by calendar id for this call, so each calendar is checked once.
        Map<Short, Boolean> runsOnDay = new HashMap<Short, Boolean>();
        short stopIndex = stop.getId();
        short destinationIndex = destination != null ? destination.getId() : 0;
        int startTime = day * 1440;
        Departure.DepartureList list = new Departure.DepartureList(startTime);

        for (Pattern pattern : patterns) {
            int stopsAmount = pattern.stopIds.length;
            int departIndex = -1;

            for (int i = 0; i < stopsAmount; ++i) {
                short currentStopIndex = pattern.stopIds[i];

                if (departIndex != -1 && ((destination != null) ? (currentStopIndex == destinationIndex) : ((i == stopsAmount - 1)))) {
                    for (Segment segment : pattern.segments) {
                        // A segment with several running calendars adds its departures once per
                        // calendar; removeDuplicateTimes later drops the repeats.
                        for (short calendarIndex : segment.calendarIds) {
                            Boolean runs = runsOnDay.get(calendarIndex);
                            if (runs == null)
                                runsOnDay.put(calendarIndex, runs = reader.getCalendar(calendarIndex).runsOn(day));
                            if (runs) {
                                for (int departureOffset : segment.departureOffsets) {
                                    list.add(new Departure(reader, this, pattern.stopIds, departIndex, i, startTime + departureOffset, segment.stopOffsets));
                                }
                            }
                        }
                    }
                    // The continue skips the boarding check, so an end stop equal to stop is not
                    // reused as a new boarding point.
                    departIndex = -1;
                    continue;
                }
                if (currentStopIndex == stopIndex) {
                    departIndex = i;
                }
            }
        }

        Collections.sort(removeDuplicateTimes(list));

        return list;
    }

    /**
     * Builds columns of same-named stops in route order by merging later patterns into the first,
     * which also supplies the departure count for the 20% cut-off.
     */
    public List<List<Stop>> getStopSequences() {
        if (patterns == null)
            loadDetails(false, true, true);

        List<List<Stop>> stopSequences = new ArrayList<List<Stop>>();

        int numDepartures = 0;
        for (Pattern pattern : patterns) {
            int d = 0;
            for (Segment segment : pattern.segments)
                d += segment.departureOffsets.length;

            if (!stopSequences.isEmpty()) {
                // With 100 departures in the first pattern, a later pattern with 19 ends the loop,
                // and every pattern after it is skipped too.
                if (d < 0.20f * numDepartures)
                    break;
                int numStopSequences = stopSequences.size();

                int nStops = pattern.stopIds.length;
                Stop[] stops = new Stop[nStops];
                for (int j = 0; j < nStops; j++)
                    stops[j] = reader.getStop(pattern.stopIds[j]);

                int sameCount1 = 0, sameCount2 = 0;

                // Counts in-order name matches against the columns, walking the pattern forward
                // and then backward; a stop with no match at or after the last matched column is
                // skipped.
                for (int dir = 0; dir < 2; dir++) {
                    int j = 0;
                    int minInsert = 0;
                    while (j < nStops) {
                        int startInsert = minInsert;
                        for (int i = startInsert; i < numStopSequences; ) {
                            if (j >= nStops)
                                break;
                            Stop stop = stops[dir == 0 ? j : nStops - 1 - j];
                            if (sameStopAs(stop, stopSequences.get(i))) {
                                startInsert = i + 1;
                                if (dir == 0) sameCount1++;
                                else sameCount2++;
                                j++;
                            } else
                                i++;
                        }
                        j++;
                        minInsert = startInsert;
                    }
                }

                // The pattern is reversed when it matches more names backward, so it is merged in
                // the columns' direction.
                if (sameCount2 > sameCount1) {
                    for (int j = 0; j < nStops / 2; j++) {
                        Stop tmp = stops[j];
                        stops[j] = stops[nStops - 1 - j];
                        stops[nStops - 1 - j] = tmp;
                    }
                }

                // Each stop joins the first same-named column at or after minInsert, otherwise the
                // nearest one before it, and is not added twice. With no match a new column goes
                // in at minInsert, capped at the column count, and minInsert moves past it.
                int minInsert = 0;
                for (int j = 0; j < nStops; j++) {
                    int i;

                    for (i = minInsert; i < numStopSequences; i++) {
                        if (sameStopAs(stops[j], stopSequences.get(i)))
                            break;
                    }
                    if (i == numStopSequences) {
                        i = -1;
                        for (int k = minInsert - 1; k >= 0; k--) {
                            if (sameStopAs(stops[j], stopSequences.get(k))) {
                                i = k;
                                break;
                            }
                        }
                    }

                    if (i != -1) {
                        List<Stop> s = stopSequences.get(i);
                        if (!s.contains(stops[j]))
                            s.add(stops[j]);
                        minInsert = i + 1;
                    } else {
                        List<Stop> s = new ArrayList<Stop>();
                        s.add(stops[j]);
                        stopSequences.add(Math.min(numStopSequences, minInsert++), s);
                        numStopSequences++;
                    }
                }
            } else {
                // The first pattern seeds one column per stop, in its own order.
                numDepartures = d;
                for (short stopIndex : pattern.stopIds) {
                    List<Stop> s = new ArrayList<Stop>();
                    s.add(reader.getStop(stopIndex));
                    stopSequences.add(s);
                }
            }
        }

        return stopSequences;
    }

    public String getLongName() {
        if (longName == null)
            loadDetails(true, false, false);
        return longName;
    }

    public Departure.DepartureList getDeparturesFrom(Stop stop, Stop destination, int fromTime, boolean checkAfterMidnight) {
        try {
            // Loads patterns and segments on first use; any exception, including one from a route
            // with no patterns, ends in the empty list below.
            if (patterns == null || patterns[0].segments == null) {
                loadDetails(false, true, true);
            }
            // fromTime is a minute index: fromDate is its day and startTime its minute of day.
            int fromDate = fromTime / 1440;
            int startTime = fromTime % 1440;
            Departure.DepartureList list = new Departure.DepartureList(fromTime);

            for (Departure departure : findDepartures(stop, destination, fromDate)) {
                list.add(departure);
            }
            // This tests whether the day had any departures at all, before trimming to fromTime.
            if (!list.isEmpty()) {
                // Removes leading departures earlier than fromTime, relying on the sort in
                // findDepartures to put them first.
                while (!list.isEmpty() && list.get(0).getTime() < fromTime) {
                    list.remove(0);
                }

                // After minute 1080 (18:00) with fewer than 40 left, the next day's departures up
                // to its noon are appended: at 20:00 on day d, those at or before (d + 1) * 1440 +
                // 720.
                if (checkAfterMidnight && startTime > 1080 && list.size() < 40) {
                    fromDate++;
                    int noon = 1440 / 2;
                    int fromTimeNextDay = fromDate * 1440 + noon;
                    for (Departure next : findDepartures(stop, destination, fromDate)) {
                        if (next.getTime() > fromTimeNextDay) {
                            break;
                        } else {
                            list.add(next);
                        }
                    }
                }
            } else {
                // A day with no departures gets the next day's list, cut at the first entry
                // earlier than that day's midnight.
                if (checkAfterMidnight) {
                    fromDate++;
                    int startTimeNextDay = fromDate * 1440;
                    for (Departure next : findDepartures(stop, destination, fromDate)) {
                        if (next.getTime() < startTimeNextDay) {
                            break;
                        } else {
                            list.add(next);
                        }
                    }
                }
            }
            return list;
        } catch (Exception e) {
        }
        return new Departure.DepartureList(fromTime);
    }

    /**
     * Set.add returns false for a time already present, which marks that departure for removal.
     */
    private static Predicate<Departure> hasDuplicate(Set<Integer> set) {
        return (value) -> !set.add((value.getTime()));
    }

    /**
     * Stops match by name only, against the column's first stop.
     */
    private boolean sameStopAs(Stop stop, List<Stop> group) {
        return stop.getName().equals(group.get(0).getName());
    }


    @Override
    public int compareTo(Route o) {
        // Ids are shorts, so the int difference cannot overflow.
        return id - o.id;
    }

    public int getColor() {
        return color;
    }

    public String getShortName() {
        return shortName;
    }

    public short getId() {
        return id;
    }

    public byte getType() {
        return type;

    }

    /**
     * One ordered stop-id sequence; segments stays null until loadDetails decodes segments.
     */
    private static class Pattern {
        private short[] stopIds;
        private Segment[] segments;

        private Pattern(short[] stopIds) {
            this.stopIds = stopIds;
        }
    }

    /**
     * stopOffsets[p] is the running sum of deltas up to stop position p, 0 at the first stop;
     * findDepartures adds each departureOffsets entry to day * 1440.
     */
    private static class Segment {
        private short[] calendarIds;
        private short[] deltas;
        private short[] stopOffsets;
        private short[] departureOffsets;

        public Segment(short[] calendarIds, short[] deltas, short[] stopOffsets, short[] departureOffsets) {
            this.calendarIds = calendarIds;
            this.deltas = deltas;
            this.stopOffsets = stopOffsets;
            this.departureOffsets = departureOffsets;
        }
    }


}
