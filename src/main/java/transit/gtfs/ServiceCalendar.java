/*
 * Decodes a service calendar record, answers whether it runs on a given day, and converts between
 * minute indexes, days and calendar values. A day index is a minute index divided by 1440. The
 * static converters rebuild year and day of year arithmetically and let java.util.Calendar, in the
 * default time zone, produce the weekday, the yyMMdd value or a Date.
 */
package transit.gtfs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ServiceCalendar {

    private byte weekdayMask;

    private short startDay, endDay;

    private short[] exceptionDays;

    /**
     * Reads at the cursor, so GtfsReader.getCalendar seeks first; the start, end and exception
     * values are all day indexes.
     */
    ServiceCalendar(GtfsReader db) {
        weekdayMask = db.readByte();
        startDay = db.readShort();
        endDay = db.readShort();

        int numExceptions = db.readVarInt();

        if (numExceptions > 0) {
            exceptionDays = new short[numExceptions];
            for (int i = 0; i < exceptionDays.length; i++)
                exceptionDays[i] = db.readShort();
        }
    }

    public boolean runsOn(int day) {
        // (day + 6) % 7 maps day 0 to bit 6 and day 1 to bit 0; since day 0 is a Saturday, bit 0
        // is Sunday through bit 6 Saturday. A range of 0 to 0 means no regular service, and a
        // listed exception day flips the result either way.
        boolean runs = ((startDay != 0 || endDay != 0) && day >= startDay && day <= endDay && hasWeekdayBit(1 << (day + 6) % 7, weekdayMask));
        if (exceptionDays != null) {
            for (short exceptionDay : exceptionDays)
                if (day == exceptionDay)
                    return !runs;
        }
        return runs;
    }

    private boolean hasWeekdayBit(int bit, byte weekdayMask) {
        return (bit & weekdayMask) > 0;
    }

    /**
     * Counts days from the start of year 1 with a leap year every fourth year, estimates the year,
     * and lets the lenient Calendar roll any overflow. Minute 0 gives year 1999 day 366, which
     * rolls into the next year's first day and returns 101, since yy has no zero padding.
     */
    public static int toYyMmDd(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);

        int days = (minutes / 1440) + 1999 * 365 + 1999 / 4;
        int year = days * 4 / 1461;
        days -= year * 365 + year / 4;
        year++;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_YEAR, days + 1);

        return (calendar.get(Calendar.YEAR) % 2000) * 10000 +
                ((calendar.get(Calendar.MONTH) + 1) * 100) +
                calendar.get(Calendar.DAY_OF_MONTH);
    }

    // Minute index 0 is 2000-01-01 00:00; a null date means now
    public static int dateToMinuteIndex(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Counts days before this year with a leap year every fourth year only, which matches the
        // Gregorian calendar for 1901 to 2099; subtracting the origin year's count plus one puts
        // the origin's first day at 0.
        year--;

        day += year * 365 + year / 4;
        day -= 1999 * 365 + 1999 / 4 + 1;
        int minuteIndex = day * 60 * 24 + hour * 60 + minute;
        return minuteIndex;
    }

    /**
     * Parses yyMMdd in the default time zone to midnight; an unparsable string leaves dateTime
     * null, so the current time is used.
     */
    public static int parseDateToIndex(String date){
        DateFormat formatter = new SimpleDateFormat("yyMMdd");

        Date dateTime = null;
        try {
            dateTime = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateToMinuteIndex(dateTime);
    }

    /**
     * Uses the same day arithmetic as toYyMmDd and returns Calendar.DAY_OF_WEEK, 1 for Sunday
     * through 7 for Saturday.
     */
    public static int weekdayOf(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        int days = (minutes / 1440) + 1999 * 365 + 1999 / 4;
        int year = days * 4 / 1461;
        days -= year * 365 + year / 4;
        year++;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_YEAR, days + 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Inverse of dateToMinuteIndex down to the minute; seconds and milliseconds keep their values
     * from time 0.
     */
    public static Date minuteIndexToDate(int minuteIndex) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        int days = (minuteIndex / 1440) + 1999 * 365 + 1999 / 4;
        int year = days * 4 / 1461;
        int minuteOfDay = minuteIndex % 1440;
        days -= year * 365 + year / 4;
        year++;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_YEAR, days + 1);
        calendar.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
        calendar.set(Calendar.MINUTE, minuteOfDay % 60);
        return calendar.getTime();
    }
}
