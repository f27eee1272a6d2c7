package api;

/**
 * One stop of the departures answer and its schedule.
 */
public class RouteEntry {
    /**
     * Each field stays null when the answer omits it.
     */
    private RouteInfo info;
    private Schedule schedule;

    public RouteInfo getInfo() {
        return info;
    }

    public Schedule getSchedule() {
        return schedule;
    }
}
