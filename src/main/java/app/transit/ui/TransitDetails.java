package app.transit.ui;

import java.util.List;

/**
 * The ride part of a transit segment: the line, where it is boarded and left, and the stops
 * passed on the way.
 */
public class TransitDetails {
    // Protocol-relative ("//host/icon.png") or empty when the line has no icon
    private String iconUrl;
    // ARGB
    private int textColor;
    /**
     * ARGB. This is also the colour of the ride's polyline on the map.
     */
    private int backgroundColor;
    private String lineName;
    private String headsign;
    private String departureStopName;
    // Arrival time at the stop where the ride ends, as display text
    private String endTime;
    // Text shown beside the departure stop
    private String address;
    /**
     * Text here, unlike the int platform of a ScheduleEntry.
     */
    private String platform;
    private int stopCount;
    // The stop where the ride ends
    private String destinationAddress;
    // The stops after boarding, up to and including the one where the ride ends
    private List<String> stopNames;

    /**
     * The value carries no scheme, so a loader needs one prefixed, such as "https:".
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getLineName() {
        return lineName;
    }

    public String getHeadsign() {
        return headsign;
    }

    public String getDepartureStopName() {
        return departureStopName;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAddress() {
        return address;
    }

    public String getPlatform() {
        return platform;
    }

    public int getStopCount() {
        return stopCount;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    /**
     * Null when the server omits it.
     */
    public List<String> getStopNames() {
        return stopNames;
    }
}
