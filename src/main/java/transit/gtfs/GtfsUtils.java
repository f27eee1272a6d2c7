/*
 * Turns reader data into app display models: a route listing, the nearest stops with upcoming
 * departures, and all stops for a given position. For nearby stops, each serving route is asked
 * for departures after the start time. When a route returns none, the query is repeated on a
 * substitute service date picked by weekday from a caller-supplied list, and the results are
 * shifted back onto the requested day.
 */
package transit.gtfs;

import app.offline.OfflineDeparture;
import app.transit.StationInfo;
import app.util.TransitUtils;

import com.drarenor.transitworld.main.AppUtils;
import com.drarenor.transitworld.main.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GtfsUtils {
    /**
     * exceptionDates is indexed by Calendar weekday minus one, Sunday first; an entry is a yyMMdd
     * string whose date replaces startTime's date while keeping its time of day. With fewer
     * entries than the weekday number, startTime is returned unchanged.
     */
    private static int offsetForServiceDay(int startTime, List<String> exceptionDates) {
        int weekday = ServiceCalendar.weekdayOf(startTime);
        int yymmdd = ServiceCalendar.toYyMmDd(startTime);
        // In the israel region a listed holiday is looked up as weekday 1, Sunday's slot.
        if (HomeActivity.supportedCities.contains("israel") && HomeActivity.holidays.contains(yymmdd + "")) {
            weekday = 1;
        }
        if (exceptionDates.size() >= weekday) {
            String exceptionDate = exceptionDates.get(weekday - 1);
            int exceptionDateMinutes = ServiceCalendar.parseDateToIndex(exceptionDate);
            startTime = exceptionDateMinutes + (startTime % 1440);
        }
        return startTime;
    }


    public static ArrayList<OfflineDeparture> toRouteInfos(GtfsReader gtfsReader) {
        ArrayList<OfflineDeparture> routeInfos = new ArrayList<>();
        for (Route route : gtfsReader.loadRoutes()) {
            routeInfos.add(new OfflineDeparture(route.getId(), route.getType(), "" + route.getColor(), route.getShortName(), route.getLongName(), ""));
        }
        return routeInfos;
    }

    public static ArrayList<StationInfo> nearbyStopInfos(GtfsReader gtfsReader, float lon, float lat, int startTimeMinutes, List<String> exceptionDates) {
        // At most ten stops within 1000 m, closest first.
        List<NearbyStop> nearbyStops = gtfsReader.findNearbyStops(lon, lat, 10, 1000);
        ArrayList<StationInfo> stopInfos = new ArrayList<>();
        int added = 0;
        for (NearbyStop nearbyStop : nearbyStops) {
            Stop stop = gtfsReader.getStop(nearbyStop.getStopIndex());
            AppUtils.logEvent("GtfsUtils", "Stop Name :" + stop.getName());
            StationInfo stationInfo = StationInfo.create(stop.getId() + "", stop.getName(), nearbyStop.getDistance() + "", "", stop.getLatitude(), stop.getLongitude(), false);
            List<app.transit.Departure> departures = new ArrayList<>();
            for (Route route : stop.getRoutes()) {
                Departure.DepartureList routeDepartures = route.getDeparturesFrom(stop, null, startTimeMinutes, true);
                int dayDiff = 0;
                if (routeDepartures.size() == 0) {
                    int serviceDayStartMinutes = offsetForServiceDay(startTimeMinutes, exceptionDates);
                    // The substitute date keeps the time of day, so the difference is whole days.
                    dayDiff = (startTimeMinutes - serviceDayStartMinutes) / 1440;
                    // The retry looks past midnight only when no substitute date applied. If day
                    // 100 at 08:30 maps to day 95, dayDiff is 5, and a departure at day 95 plus
                    // 600 minutes is shown at day 100 plus 600.
                    routeDepartures = route.getDeparturesFrom(stop, null, serviceDayStartMinutes, dayDiff == 0);
                }
                for (Departure departure : routeDepartures) {
                    Date time = ServiceCalendar.minuteIndexToDate(departure.getTime() + (dayDiff * 1440));
                    app.transit.Departure stationDeparture = new app.transit.Departure(time, time, route.getShortName(), departure.getDestination().getName(), -1, route.getColor(), null);
                    departures.add(stationDeparture);
                }
            }
            // Departures from all routes are merged into one natural order before the list is cut
            // to its first 40.
            Collections.sort(departures);
            stationInfo.lineNames = stop.getLineNames();
            if (departures.size() > 0) {
                // Only stations with at least one departure count toward the limit of ten.
                added += 1;
                if (departures.size() > 40) {
                    departures = new ArrayList<>(departures.subList(0, 40));
                }
                stationInfo.departures.clear();
                stationInfo.departures.addAll(departures);
                TransitUtils.groupDepartures(stationInfo);
                stationInfo.accessible = false;
                stopInfos.add(stationInfo);
            }
            if (added >= 10) break;
        }
        return stopInfos;
    }

    public static ArrayList<StationInfo> stopInfosNear(GtfsReader gtfsReader, float lat, float lon) {
        // The parameters here are lat, lon while the reader takes lon, lat; distances are
        // refreshed before the stops are sorted by their natural order.
        gtfsReader.updateStopDistances(lon, lat);
        Stop[] stops = gtfsReader.loadStops();
        Arrays.sort(stops);
        ArrayList<StationInfo> stationInfos = new ArrayList<>();
        for (Stop stop : stops) {
            stationInfos.add(StationInfo.createWithLines(stop.getId() + "", stop.getName(), stop.getDistance() + "", "", stop.getLatitude(), stop.getLongitude(), stop.getLineNames(), stop.getLineColors()));
        }

        return stationInfos;
    }

}
