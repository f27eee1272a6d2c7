/*
 * Holds one stop's list of upcoming departures as parsed from the answer.
 */
package api;

import java.util.List;

public class Schedule {
    private List<ScheduleEntry> entries;

    public List<ScheduleEntry> getEntries() {
        return entries;
    }
}
