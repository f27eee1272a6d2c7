/*
 * Turns an API response into station entries with upcoming departures, removes past departures,
 * groups departures by line and direction, reverse-geocodes coordinates off the main thread and
 * builds the request URL. parseRoutes and removePastDepartures both end by calling
 * groupDepartures, which rebuilds each station's line-and-direction map from its departures list.
 * After any direct change to that list, the map is stale until groupDepartures runs again.
 */
package app.util;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import app.transit.Departure;
import app.transit.StationInfo;
import com.drarenor.transitworld.main.AppUtils;
import api.ApiResponse;
import api.RouteEntry;
import api.RouteInfo;
import api.ScheduleEntry;

public class TransitUtils {
    /**
     * Edits each station in place and returns the same list. Departures whose real time is before
     * currentDate are removed, those with no real time are kept, and the grouping is rebuilt.
     * Stations left with no departures stay in the list.
     */
    public static ArrayList<StationInfo> removePastDepartures(ArrayList<StationInfo> list, Date currentDate) {
        for(int i=0; i<list.size(); i++)
        {
            StationInfo stationInfo = list.get(i);
            Iterator<Departure> itDepartures = stationInfo.departures.iterator();
            while(itDepartures.hasNext())
            {
                Departure departure = itDepartures.next();
                if (departure.realTime != null && departure.realTime.before(currentDate))
                    itDepartures.remove();
            }
            groupDepartures(stationInfo);
        }
        return list;
    }

    /**
     * Receives the first address line, or an empty string when none is found or the lookup fails.
     */
    public static interface AddressCallback {
        void onResult(String address);
    }

    /**
     * Creates one station per route and keeps only schedule entries whose real time is unparseable
     * or not before currentDate. A route with no kept entries produces no station, and a missing
     * route list yields an empty list.
     */
    public static ArrayList<StationInfo> parseRoutes(ApiResponse rootApi, Date currentDate) {
        ArrayList<StationInfo> list = new ArrayList<>();

        if (rootApi.getRoutes() != null) {
            for (RouteEntry routeEntry : rootApi.getRoutes()) {
                RouteInfo routeInfo = routeEntry.getInfo();

                StationInfo stationInfo = StationInfo.create(
                        "",
                        routeInfo.getName(),
                        "" + routeInfo.getId(),
                        "",
                        routeInfo.getLatitude(),
                        routeInfo.getLongitude(),
                        true);
                List<Departure> departures = new ArrayList<>();
                for (ScheduleEntry scheduleEntry : routeEntry.getSchedule().getEntries()) {
                    Date departureDate = parseDate(scheduleEntry.getDepartureTime());
                    Date realTime = parseDate(scheduleEntry.getRealTime());
                    // A null real time means the text did not match the pattern; such entries are
                    // kept rather than dropped.
                    if (realTime == null || !realTime.before(currentDate)) {
                        Departure departure = new Departure(
                                departureDate,
                                realTime,
                                scheduleEntry.getLine(),
                                scheduleEntry.getDirection(),
                                scheduleEntry.getPlatform(),
                                scheduleEntry.getColor(),
                                scheduleEntry.getType()
                        );
                        departures.add(departure);
                    }
                }
                if (departures.size() > 0) {
                    stationInfo.departures.addAll(departures);
                    stationInfo.accessible = true;
                    // Sorting uses Departure's own ordering and runs before grouping, so each
                    // direction bucket receives departures in that order.
                    Collections.sort(stationInfo.departures);
                    groupDepartures(stationInfo);
                    list.add(stationInfo);
                }
            }
        }
        return list;
    }

    /**
     * Asks for at most one result. An empty list makes get(0) throw, and that exception, like any
     * other lookup failure, is caught and leaves the empty string.
     */
    private static String reverseGeocode(Geocoder geocoder, double lat, double lon) {
        String addressText = "";
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            if (addresses != null) {
                Address address = addresses.get(0);
                if (address.getMaxAddressLineIndex() >= 0) {
                    addressText = address.getAddressLine(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addressText;
    }

    /**
     * Geocoder lookups can block on the network, so the lookup runs in doInBackground on a worker
     * thread. The result reaches the callback in onPostExecute on the main thread, and the caller
     * must call execute() to start it.
     */
    public static class ReverseGeocodeTask extends AsyncTask<Void, Void, String> {
        private AddressCallback callback;
        Geocoder geocoder;
        double latitude;
        double longitude;

        public ReverseGeocodeTask(Geocoder geocoder, double latitude, double longitude, AddressCallback callback) {
            this.geocoder = geocoder;
            this.latitude = latitude;
            this.longitude = longitude;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                return TransitUtils.reverseGeocode(this.geocoder, this.latitude, this.longitude);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            this.callback.onResult(result);
        }
    }

    /**
     * Replaces the station's map with a new one keyed by line, where each line holds a map keyed
     * by direction. Only departures whose real time is not earlier than the device clock, read on
     * each pass rather than taken from currentDate, are added. Departures without a real time stay
     * in the list but never reach the map. Example: A/north, A/south, A/north gives {A: {north:
     * [first, third], south: [second]}}.
     */
    public static void groupDepartures(StationInfo stationInfo) {
        List<Departure> departures = stationInfo.departures;
        stationInfo.departuresByLineAndDirection = new TreeMap<>();
        for(int i=0; i< departures.size(); i++)
        {
            Departure departure = departures.get(i);
            if (departure.realTime != null &&
                    (new Date()).getTime() <= departure.realTime.getTime() ) {
                TreeMap<String, List<Departure>> lineDepartures = new TreeMap<>();
                // if we already have list for line, add departure to direction bucket
                if (stationInfo.departuresByLineAndDirection.get(departure.line) != null) {
                    lineDepartures = stationInfo.departuresByLineAndDirection.get(departure.line);
                    // Both branches give the same result. Map.computeIfAbsent exists only from API
                    // 24, so older devices use explicit get and put.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        List<Departure> departureList = lineDepartures.computeIfAbsent(departure.direction, k -> newDepartureList(k));
                        departureList.add(departure);
                    } else {
                        if (lineDepartures.get(departure.direction) == null) {
                            lineDepartures.put(departure.direction, new ArrayList<>(Arrays.asList(departure)));
                        } else {
                            lineDepartures.get(departure.direction).add(departure);
                        }
                    }

                // if we don't have a list for the line then create a new bucket for direction and
                // add the departure to it
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // lineDepartures is new and empty here, so this always creates the bucket.
                        // Unlike the branch above, which edits a map already stored, this new line
                        // map must then be put into the station's map.
                        List<Departure> departureList = lineDepartures.computeIfAbsent(departure.direction, k -> newDepartureBucket(k));
                        departureList.add(departure);
                    } else {
                        lineDepartures.put(departure.direction, new ArrayList<>(Arrays.asList(departure)));
                    }
                    stationInfo.departuresByLineAndDirection.put(departure.line, lineDepartures);
                }

            }
        }
    }

    /**
     * Falls back to black when Color.parseColor rejects the text, such as an unknown color name or
     * a malformed hex string.
     */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    /**
     * Creates a new formatter on each call because SimpleDateFormat keeps mutable state and is not
     * thread-safe. The pattern has no zone, so text is read and written in the device's default
     * time zone.
     */
    private static DateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }

    private static Date parseDate(String date) {
        Date parsed;
        DateFormat clientFormat = dateFormat();
        try {
            parsed = clientFormat.parse(date);
        } catch (ParseException e) {
            parsed = null;
        }

        return parsed;
    }

    /**
     * Both list factories ignore the direction and return an empty list.
     */
    private static List<Departure> newDepartureList(String direction) {
        return new ArrayList<>();
    }

    private static List<Departure> newDepartureBucket(String direction) {
        return new ArrayList<>();
    }

    public synchronized static String formatDate(Date date) {
        DateFormat clientFormat = dateFormat();
        return clientFormat.format(date);
    }

    /**
     * The url must already end in ? or & because lat= is appended directly. A longitude of exactly
     * 0 becomes 0.0001 before both the query and the key use it. Java prints that value as 1.0E-4,
     * so the query shows lon=1.0E-4. formatDate runs twice on the same date and gives the same
     * text both times.
     */
    public static String buildRequestUrl(String url, double latitude, double longitude, Date date) {
        if (longitude == 0d) {
            longitude = 0.0001d;
        }
        return url +
                "lat=" +
                latitude +
                "&lon=" +
                longitude +
                "&time=" +
                formatDate(date) +
                "&key=" +
                AppUtils.computeRequestKey(latitude, longitude, formatDate(date)) +
                "&city=israel";
    }
}
