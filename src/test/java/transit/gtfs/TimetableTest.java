/*
 * Exercises the offline timetable reader on a sample database that installShippedTimetable puts in
 * place before every test, then opens a GtfsReader on it and keeps stop 0 and route 0 as the
 * fixtures most cases use. Times pass through ServiceCalendar as minute indexes: minuteIndex
 * builds one from a local date and time, and times turns departures back into clock strings. The
 * cases cover departure lists, calendar exception dates, stop-group order, read failures, the
 * substitute-day lookup in GtfsUtils and the nearest-stop search.
 */
package transit.gtfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarenor.transitworld.TestSupport;
import com.drarenor.transitworld.main.AppUtils;
import com.drarenor.transitworld.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.transit.StationInfo;

/**
 * The offline timetable's rules, on the shipped sample timetable (stubs/timetable).
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    private GtfsReader reader;
    private Stop arlozorov;
    private Route bus5;

    @Before
    public void installShippedTimetable() {
        // The database is installed before the GtfsReader is built, because the constructor throws
        // when the file is missing, as aMissingDatabaseOrAReadPastItsEndFails shows.
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installTimetable(context);
        reader = new GtfsReader(context);
        arlozorov = reader.getStop(0);
        bus5 = reader.getRoute(0);
    }

    /**
     * The month is 1-based here and moved to Calendar's 0-based month, in the default time zone,
     * with seconds zeroed; minuteIndex(2026, 3, 2, 8, 0) is 08:00 on Monday 2 March 2026.
     */
    private static int minuteIndex(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, 0);
        return ServiceCalendar.dateToMinuteIndex(calendar.getTime());
    }

    /**
     * At most count departures are formatted, so a short list gives fewer strings rather than an
     * exception; the pattern keeps only the day of month, as in "02 08:01".
     */
    private static List<String> times(List<Departure> departures, int count) {
        SimpleDateFormat format = new SimpleDateFormat("dd HH:mm", Locale.US);
        List<String> result = new ArrayList<>();
        for (Departure departure : departures.subList(0, Math.min(count, departures.size()))) {
            result.add(format.format(ServiceCalendar.minuteIndexToDate(departure.getTime())));
        }
        return result;
    }

    @Test
    public void departuresRunFromTheGivenTimeAndAfterSixPmIntoTheNextMorning() {
        // With no destination (null) the first departures after 08:00 are 08:01, 08:07 and 08:16;
        // naming stop 1 as the destination drops 08:07.
        int mondayMorning = minuteIndex(2026, 3, 2, 8, 0);
        assertEquals(Arrays.asList("02 08:01", "02 08:07", "02 08:16"),
                times(bus5.getDeparturesFrom(arlozorov, null, mondayMorning, true), 3));

        // Towards Rabin Square only the southbound pattern serves: every 15 minutes.
        assertEquals(Arrays.asList("02 08:01", "02 08:16"),
                times(bus5.getDeparturesFrom(arlozorov, reader.getStop(1), mondayMorning, true), 2));

        int mondayEvening = minuteIndex(2026, 3, 2, 19, 0);
        List<Departure> evening = bus5.getDeparturesFrom(arlozorov, null, mondayEvening, true);
        List<Departure> eveningOnly = bus5.getDeparturesFrom(arlozorov, null, mondayEvening, false);
        assertEquals("02 19:01", times(evening, 1).get(0));
        // Passing true gives a longer list that reaches into the next morning, the first extra
        // departure being 05:37 on the 3rd, none later than noon.
        assertTrue(evening.size() > eveningOnly.size());
        int nextNoon = minuteIndex(2026, 3, 3, 12, 0);
        // The extra entries are read as the tail from index eveningOnly.size(), so the test
        // expects the same-day departures to come first.
        assertEquals("03 05:37", times(evening.subList(eveningOnly.size(), evening.size()), 1).get(0));
        assertTrue(evening.get(evening.size() - 1).getTime() <= nextNoon);
        for (Departure departure : eveningOnly) {
            // nextNoon - 720 is midnight at the start of the 3rd (12:00 minus 720 minutes), so
            // with false every departure lies between 19:00 and the end of the 2nd.
            assertTrue(departure.getTime() >= mondayEvening && departure.getTime() < nextNoon - 720);
        }
    }

    @Test
    public void anExceptionDayFlipsTheCalendars() {
        // A plain Thursday runs the weekday timetable; Thursday 2026-12-24 is listed as an
        // exception by the weekday and the Friday calendars, so the Friday timetable runs.
        assertEquals(Arrays.asList("17 08:01", "17 08:07"),
                times(bus5.getDeparturesFrom(arlozorov, null, minuteIndex(2026, 12, 17, 8, 0), true), 2));
        // On the exception date the 08:01 departure of the plain Thursday is gone and the list
        // starts at 08:07.
        assertEquals(Arrays.asList("24 08:07", "24 08:16"),
                times(bus5.getDeparturesFrom(arlozorov, null, minuteIndex(2026, 12, 24, 8, 0), true), 2));
        // runsOn takes a day index: a midnight minute index divided by 1440, the minutes in a day,
        // gives it exactly.
        assertFalse(reader.getCalendar(1).runsOn(minuteIndex(2026, 12, 17, 0, 0) / 1440));
        // The every-day calendar ends with 2049.
        assertFalse(reader.getCalendar(3).runsOn(minuteIndex(2050, 1, 3, 0, 0) / 1440));
    }

    @Test
    public void aDetourStopIsMergedRightAfterTheStopBeforeIt() {
        List<String> names = new ArrayList<>();
        // Only the first stop of each group is compared, so this checks the order of the groups,
        // not their contents.
        for (List<Stop> group : reader.getRoute(3).getStopSequences()) names.add(group.get(0).getName());
        assertEquals(Arrays.asList("Rabin Square", "Tel Aviv HaShalom", "Dizengoff/Frishman"), names);
    }

    @Test
    public void aMissingDatabaseOrAReadPastItsEndFails() {
        // 1 << 20 is 1,048,576 bytes; the test relies on the sample database being shorter, so
        // readByte runs past the end and throws.
        reader.skip(1 << 20);
        assertThrows(RuntimeException.class, reader::readByte);
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AppUtils.getFilesDirFile(context, ".gtfs.db").delete());
        assertThrows(RuntimeException.class, () -> new GtfsReader(context));
    }

    private static StationInfo arlozorovOn(GtfsReader reader, int minuteIndex, List<String> serviceDays) {
        // nearbyStopInfos takes longitude before latitude; a null return, when no stop has this
        // name, makes the caller fail with a NullPointerException.
        for (StationInfo info : GtfsUtils.nearbyStopInfos(reader, 34.7822f, 32.0857f, minuteIndex, serviceDays)) {
            if (info.name.equals("Ibn Gabirol/Arlozorov")) return info;
        }
        return null;
    }

    @Test
    public void withoutServiceTodayAndTomorrowTheSubstituteDayRunsOnTheRealDateAndHolidaysTakeSundays() {
        // No bus, tram or train runs on 2027-04-22 and 04-23 in the sample timetable. The
        // substitute day of a Thursday here is 2026-12-24, which runs the Friday timetable.
        List<String> serviceDays = Arrays.asList("261206", "261207", "261208", "261209", "261224", "261211", "261212");
        int passoverMorning = minuteIndex(2027, 4, 22, 8, 0);
        assertTrue(bus5.getDeparturesFrom(arlozorov, null, passoverMorning, true).isEmpty());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        HomeActivity.supportedCities = Arrays.asList("israel");

        HomeActivity.holidays = new ArrayList<>();
        // realTime carries the real date 2027-04-22 although the timetable used is that of the
        // substitute day.
        StationInfo thursday = arlozorovOn(reader, passoverMorning, serviceDays);
        assertEquals("2027-04-22 08:06", format.format(thursday.departures.get(0).realTime));
        assertEquals("2027-04-22 08:07", format.format(thursday.departures.get(1).realTime));

        HomeActivity.holidays = Arrays.asList("270422");
        StationInfo holiday = arlozorovOn(reader, passoverMorning, serviceDays);
        assertEquals("2027-04-22 08:01", format.format(holiday.departures.get(0).realTime));
        assertEquals("5", holiday.departures.get(0).line);
        assertEquals(40, holiday.departures.size());

        // A substitute day after the real date: the next Thursday, moved back by exactly a week.
        HomeActivity.holidays = new ArrayList<>();
        // This list has five days, and its Thursday, 270429, is seven days after the real date;
        // realTime still reads 2027-04-22, so the times are shifted back by 10,080 minutes.
        StationInfo nextWeek = arlozorovOn(reader, passoverMorning, Arrays.asList("261206", "261207", "261208", "261209", "270429"));
        assertEquals("2027-04-22 08:01", format.format(nextWeek.departures.get(0).realTime));
    }

    @Test
    public void nearbyStopsComeNearestFirstWithinTheLimits() {
        List<NearbyStop> nearest = reader.findNearbyStops(34.7818f, 32.0853f, 3, 1000);
        assertEquals(3, nearest.size());
        assertEquals(0, nearest.get(0).getStopIndex());
        assertEquals(1, nearest.get(1).getStopIndex());
        assertEquals(2, nearest.get(2).getStopIndex());
        assertEquals(59, nearest.get(0).getDistance(), 5);

        // A count of 0 puts no limit on the number of stops: all 6 stops within 1000 come back,
        // sorted by rising distance.
        List<NearbyStop> within = reader.findNearbyStops(34.7818f, 32.0853f, 0, 1000);
        assertEquals(6, within.size());
        for (int i = 1; i < within.size(); i++) {
            assertTrue(within.get(i - 1).getDistance() <= within.get(i).getDistance());
            assertTrue(within.get(i).getDistance() < 1000);
        }

        List<StationInfo> all = GtfsUtils.stopInfosNear(reader, 32.0853f, 34.7818f);
        assertEquals(8, all.size());
        assertEquals("Ibn Gabirol/Arlozorov", all.get(0).name);
        assertEquals("Tel Aviv HaShalom", all.get(7).name);
        assertTrue(all.get(0).getLinesText().contains(">5</font>"));
    }
}
