package api;

/**
 * One departure from a stop. Times are local time as text, yyyy-MM-dd'T'HH:mm:ss.
 */
public class ScheduleEntry {
    /**
     * Parse with the pattern in the class comment. It carries no zone, so it is read as local
     * time.
     */
    private String departureTime;
    // Expected time; equals departureTime when there is no delay
    private String realTime;
    private String line;
    private String direction;
    /**
     * A primitive, so a missing platform reads as 0.
     */
    private int platform;
    // ARGB
    private int color;
    // A short note, or ""
    private String type;

    public String getDepartureTime() {
        return departureTime;
    }

    public String getRealTime() {
        return realTime;
    }

    public String getLine() {
        return line;
    }

    public String getDirection() {
        return direction;
    }

    public int getPlatform() {
        return platform;
    }

    public int getColor() {
        return color;
    }

    public String getType() {
        return type;
    }
}
