package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's transit backend (the aws_place_url, aws_routes_url and
 * aws_departures_url of strings.xml) on 127.0.0.1. Everything it answers is computed from its
 * own small data file, backend-data.json beside this folder: places, stops and lines of Tel Aviv
 * with a timetable made of first and last departures and a headway.
 *
 * GET /places, /routes and /departures take the query parameters the app sends; GET /maps/NAME
 * serves a file of the maps folder next to the data file. Anything else gets a 400 or 404 with a
 * JSON {"error": "..."} body.
 */
public class TransitBackend {
    public static final int DEFAULT_PORT = 18765;

    private static final DateTimeFormatter ISO_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    // Walking speed in metres per minute
    private static final double WALK_SPEED = 80;
    // Farther than this from any stop, a point gets no route
    private static final double MAX_STOP_DISTANCE = 3000;
    private static final double DEPARTURES_RADIUS = 1000;
    private static final int DEPARTURES_PER_STOP = 10;
    private static final int DEPARTURES_PER_DIRECTION = 5;
    private static final int MAX_ROUTES = 3;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Data data;
    private final Path mapsDir;

    // The data file's shape
    static class Data {
        String city;
        String fare;
        List<Place> places;
        List<Stop> stops;
        List<Line> lines;
    }

    static class Place {
        String name;
        String address;
        double lat;
        double lng;
    }

    static class Stop {
        String id;
        String name;
        double lat;
        double lng;
        int platform;
    }

    /**
     * One direction of a line. minutes[i] is the ride from stops[i] to stops[i + 1]; first, last
     * and headway are in minutes of the day and apply to departures from the first stop.
     */
    static class Line {
        String name;
        String type;
        String color;
        String headsign;
        List<String> stops;
        List<Integer> minutes;
        int first;
        int last;
        int headway;
    }

    /** A request the server cannot serve, answered with the given status. */
    static class RequestException extends RuntimeException {
        final int status;

        RequestException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One run of a line: it leaves the line's first stop at start. */
    record Trip(Line line, int lineIndex, LocalDateTime start) {
        LocalDateTime timeAt(int stopIndex) {
            return start.plusMinutes(minutesTo(line, stopIndex));
        }
    }

    /** A trip calling at a stop at the given time. */
    record Call(Trip trip, LocalDateTime at) {
    }

    private TransitBackend(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }
        mapsDir = dataFile.toAbsolutePath().getParent().resolve("maps");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "transit-backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Starts the server on 127.0.0.1 with the default data file. Port 0 picks a free port; see
     * getPort().
     */
    public static TransitBackend start(int port) throws IOException {
        return start(port, defaultDataFile());
    }

    public static TransitBackend start(int port, Path dataFile) throws IOException {
        TransitBackend backend = new TransitBackend(port, dataFile);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The data file: the backend.data system property when set, else stubs/server/backend-data.json
     * under the working directory (the project root), else backend-data.json in it.
     */
    public static Path defaultDataFile() {
        String property = System.getProperty("backend.data");
        if (property != null && !property.isEmpty()) {
            return Paths.get(property);
        }
        Path fromRoot = Paths.get("stubs", "server", "backend-data.json");
        if (Files.exists(fromRoot)) {
            return fromRoot;
        }
        Path here = Paths.get("backend-data.json");
        if (Files.exists(here)) {
            return here;
        }
        throw new IllegalStateException("backend-data.json not found from " + Paths.get("").toAbsolutePath());
    }

    /** Usage: TransitBackend [port] [data file]. Runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dataFile = args.length > 1 ? Paths.get(args[1]) : defaultDataFile();
        TransitBackend backend = start(port, dataFile);
        System.out.println("Transit backend on http://127.0.0.1:" + backend.getPort() + "/ with " + dataFile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestMethod().equals("GET")) {
                throw new RequestException(400, "only GET is served");
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/places")) {
                sendJson(exchange, 200, places(query));
            } else if (path.equals("/routes")) {
                sendJson(exchange, 200, routes(query));
            } else if (path.equals("/departures")) {
                sendJson(exchange, 200, departures(query));
            } else if (path.startsWith("/maps/")) {
                sendMap(exchange, path.substring("/maps/".length()));
            } else {
                throw new RequestException(404, "unknown path " + path);
            }
        } catch (RequestException e) {
            sendError(exchange, e.status, e.getMessage());
        } catch (RuntimeException e) {
            sendError(exchange, 500, "internal error: " + e);
        } finally {
            exchange.close();
        }
    }

    // GET /places?lat&lon&time&key&city&query: places whose name or address holds the query,
    // nearest first. The time is UTC and only checked.
    private JsonObject places(Map<String, String> query) {
        double lat = latitude(query, "lat");
        double lon = longitude(query, "lon");
        time(query);
        checkCommon(query);
        String text = required(query, "query").toLowerCase(Locale.ROOT);

        List<Place> matches = new ArrayList<>();
        for (Place place : data.places) {
            if (place.name.toLowerCase(Locale.ROOT).contains(text) || place.address.toLowerCase(Locale.ROOT).contains(text)) {
                matches.add(place);
            }
        }
        matches.sort(Comparator.comparingDouble(place -> distance(lat, lon, place.lat, place.lng)));

        JsonArray suggestions = new JsonArray();
        for (Place place : matches) {
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("name", place.name);
            suggestion.addProperty("address", place.address);
            suggestion.addProperty("lat", place.lat);
            suggestion.addProperty("lng", place.lng);
            suggestion.addProperty("distance", Math.round(distance(lat, lon, place.lat, place.lng)));
            suggestions.add(suggestion);
        }
        JsonObject result = new JsonObject();
        result.add("suggestions", suggestions);
        return result;
    }

    // GET /routes?lat&lon&lat1&lon1&time&key&city&lang&arrival: walk to the stop nearest the
    // origin, ride one line to the stop nearest the destination, walk on. arrival=0 leaves at the
    // time, arrival=1 arrives by it. The time is local.
    private JsonObject routes(Map<String, String> query) {
        double lat = latitude(query, "lat");
        double lon = longitude(query, "lon");
        double lat1 = latitude(query, "lat1");
        double lon1 = longitude(query, "lon1");
        LocalDateTime time = time(query);
        checkCommon(query);
        required(query, "lang");
        String arrival = required(query, "arrival");
        if (!arrival.equals("0") && !arrival.equals("1")) {
            throw new RequestException(400, "arrival must be 0 or 1");
        }
        boolean arriveBy = arrival.equals("1");

        JsonArray routes = new JsonArray();
        JsonObject result = new JsonObject();
        result.add("routes", routes);

        Stop board = nearestStop(lat, lon);
        Stop alight = nearestStop(lat1, lon1);
        double walkToStop = distance(lat, lon, board.lat, board.lng);
        double walkFromStop = distance(alight.lat, alight.lng, lat1, lon1);
        if (walkToStop > MAX_STOP_DISTANCE || walkFromStop > MAX_STOP_DISTANCE || board == alight) {
            return result;
        }
        int walkMinutes1 = walkMinutes(walkToStop);
        int walkMinutes2 = walkMinutes(walkFromStop);

        // Every trip of every line that calls at the boarding stop and later at the other one
        List<Trip> trips = new ArrayList<>();
        for (int i = 0; i < data.lines.size(); i++) {
            Line line = data.lines.get(i);
            int from = line.stops.indexOf(board.id);
            int to = line.stops.indexOf(alight.id);
            if (from < 0 || to <= from) continue;
            for (Trip trip : tripsAround(line, i, time.toLocalDate())) {
                LocalDateTime leave = trip.timeAt(from).minusMinutes(walkMinutes1);
                LocalDateTime arrive = trip.timeAt(to).plusMinutes(walkMinutes2);
                if (arriveBy ? !arrive.isAfter(time) : !leave.isBefore(time)) {
                    trips.add(trip);
                }
            }
        }
        // Best first: the earliest arrival when leaving at the time, the latest departure when
        // arriving by it
        Comparator<Trip> byArrival = Comparator.comparing(trip -> trip.timeAt(trip.line().stops.indexOf(alight.id)));
        Comparator<Trip> byDeparture = Comparator.comparing(trip -> trip.timeAt(trip.line().stops.indexOf(board.id)));
        trips.sort(arriveBy ? byDeparture.reversed() : byArrival);

        String originAddress = describe(lat, lon);
        String destinationAddress = describe(lat1, lon1);
        for (Trip trip : trips.subList(0, Math.min(MAX_ROUTES, trips.size()))) {
            routes.add(route(trip, board, alight, lat, lon, lat1, lon1, walkMinutes1, walkMinutes2,
                    originAddress, destinationAddress));
        }
        return result;
    }

    private JsonObject route(Trip trip, Stop board, Stop alight, double lat, double lon, double lat1, double lon1,
                             int walkMinutes1, int walkMinutes2, String originAddress, String destinationAddress) {
        Line line = trip.line();
        int from = line.stops.indexOf(board.id);
        int to = line.stops.indexOf(alight.id);
        LocalDateTime boardTime = trip.timeAt(from);
        LocalDateTime alightTime = trip.timeAt(to);
        LocalDateTime start = boardTime.minusMinutes(walkMinutes1);
        LocalDateTime end = alightTime.plusMinutes(walkMinutes2);

        JsonArray segments = new JsonArray();
        segments.add(walkSegment("Walk to " + board.name, distance(lat, lon, board.lat, board.lng), walkMinutes1,
                point(lat, lon), point(board.lat, board.lng)));

        int color = parseColor(line.color);
        JsonArray stopNames = new JsonArray();
        JsonArray points = new JsonArray();
        for (int i = from; i <= to; i++) {
            Stop stop = stop(line.stops.get(i));
            points.add(point(stop.lat, stop.lng));
            if (i > from) stopNames.add(stop.name);
        }
        JsonObject details = new JsonObject();
        details.addProperty("iconUrl", "");
        details.addProperty("textColor", textColorFor(color));
        details.addProperty("backgroundColor", color);
        details.addProperty("lineName", line.name);
        details.addProperty("headsign", line.headsign);
        details.addProperty("departureStopName", board.name);
        details.addProperty("endTime", CLOCK.format(alightTime));
        details.addProperty("address", "Departs " + CLOCK.format(boardTime));
        details.addProperty("platform", board.platform > 0 ? String.valueOf(board.platform) : "");
        details.addProperty("stopCount", to - from);
        details.addProperty("destinationAddress", alight.name);
        details.add("stopNames", stopNames);

        int rideMinutes = minutesTo(line, to) - minutesTo(line, from);
        JsonObject ride = new JsonObject();
        ride.addProperty("mode", "TRANSIT");
        ride.addProperty("summaryText", rideMinutes + " min");
        // "Take bus 5 towards ...", "Take Red Line towards ..."
        String lineLabel = line.name.matches("\\d+") ? "bus " + line.name : line.name;
        ride.addProperty("instruction", "Take " + lineLabel + " towards " + line.headsign + " from " + board.name
                + " (" + CLOCK.format(boardTime) + ") to " + alight.name + " (" + CLOCK.format(alightTime) + ")");
        ride.addProperty("details", (to - from) + (to - from == 1 ? " stop" : " stops"));
        ride.add("transitDetails", details);
        ride.add("points", points);
        segments.add(ride);

        segments.add(walkSegment("Walk to " + destinationAddress, distance(alight.lat, alight.lng, lat1, lon1),
                walkMinutes2, point(alight.lat, alight.lng), point(lat1, lon1)));

        JsonObject route = new JsonObject();
        route.add("segments", segments);
        route.addProperty("startTime", CLOCK.format(start));
        route.addProperty("endTime", CLOCK.format(end));
        route.addProperty("duration", (int) Duration.between(start, end).getSeconds());
        route.addProperty("cost", data.fare);
        route.addProperty("originAddress", originAddress);
        route.addProperty("destinationAddress", destinationAddress);
        route.addProperty("destinationStop", alight.name);
        route.add("origin", point(lat, lon));
        route.add("destination", point(lat1, lon1));
        return route;
    }

    private JsonObject walkSegment(String instruction, double metres, int minutes, JsonObject from, JsonObject to) {
        JsonObject walk = new JsonObject();
        walk.addProperty("mode", "WALKING");
        walk.addProperty("summaryText", minutes + " min");
        walk.addProperty("instruction", instruction);
        walk.addProperty("details", formatDistance(metres));
        JsonArray points = new JsonArray();
        points.add(from);
        points.add(to);
        walk.add("points", points);
        return walk;
    }

    // GET /departures?lat&lon&time&key&city: the stops within 1000 m, nearest first, each with its
    // distance in metres as its id and its next departures from the given time on (into the next
    // day at night). The time is local.
    private JsonObject departures(Map<String, String> query) {
        double lat = latitude(query, "lat");
        double lon = longitude(query, "lon");
        LocalDateTime time = time(query);
        checkCommon(query);

        List<Stop> near = new ArrayList<>();
        for (Stop stop : data.stops) {
            if (distance(lat, lon, stop.lat, stop.lng) <= DEPARTURES_RADIUS) near.add(stop);
        }
        near.sort(Comparator.comparingDouble(stop -> distance(lat, lon, stop.lat, stop.lng)));

        JsonArray routes = new JsonArray();
        for (Stop stop : near) {
            List<Call> calls = new ArrayList<>();
            for (int i = 0; i < data.lines.size(); i++) {
                Line line = data.lines.get(i);
                int index = line.stops.indexOf(stop.id);
                // A line's last stop has no departures in that direction
                if (index < 0 || index == line.stops.size() - 1) continue;
                List<Call> lineCalls = new ArrayList<>();
                for (Trip trip : tripsAround(line, i, time.toLocalDate())) {
                    LocalDateTime at = trip.timeAt(index);
                    if (!at.isBefore(time)) {
                        lineCalls.add(new Call(trip, at));
                    }
                }
                lineCalls.sort(Comparator.comparing(Call::at));
                calls.addAll(lineCalls.subList(0, Math.min(DEPARTURES_PER_DIRECTION, lineCalls.size())));
            }
            calls.sort(Comparator.comparing(Call::at));

            JsonArray entries = new JsonArray();
            for (Call call : calls.subList(0, Math.min(DEPARTURES_PER_STOP, calls.size()))) {
                Line line = call.trip().line();
                JsonObject entry = new JsonObject();
                entry.addProperty("departureTime", ISO_TIME.format(call.at()));
                entry.addProperty("realTime", ISO_TIME.format(call.at().plusMinutes(delayMinutes(call.trip()))));
                entry.addProperty("line", line.name);
                entry.addProperty("direction", line.headsign);
                entry.addProperty("platform", stop.platform);
                entry.addProperty("color", parseColor(line.color));
                entry.addProperty("type", line.type == null ? "" : line.type);
                entries.add(entry);
            }
            JsonObject info = new JsonObject();
            info.addProperty("id", Math.round(distance(lat, lon, stop.lat, stop.lng)));
            info.addProperty("name", stop.name);
            info.addProperty("latitude", stop.lat);
            info.addProperty("longitude", stop.lng);
            JsonObject schedule = new JsonObject();
            schedule.add("entries", entries);
            JsonObject route = new JsonObject();
            route.add("info", info);
            route.add("schedule", schedule);
            routes.add(route);
        }
        JsonObject result = new JsonObject();
        result.add("routes", routes);
        return result;
    }

    // GET /maps/NAME: a file of the maps folder
    private void sendMap(HttpExchange exchange, String name) throws IOException {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            throw new RequestException(400, "bad map file name");
        }
        Path file = mapsDir.resolve(name);
        if (!Files.isRegularFile(file)) {
            throw new RequestException(404, "no map " + name);
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", contentType(name));
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    /**
     * The trips of a line leaving its first stop on the day before, the day of and the day after
     * the given date, so that searches near midnight see both sides.
     */
    private static List<Trip> tripsAround(Line line, int lineIndex, LocalDate date) {
        List<Trip> trips = new ArrayList<>();
        for (int day = -1; day <= 1; day++) {
            LocalDateTime midnight = date.plusDays(day).atStartOfDay();
            for (int minute = line.first; minute <= line.last; minute += line.headway) {
                trips.add(new Trip(line, lineIndex, midnight.plusMinutes(minute)));
            }
        }
        return trips;
    }

    private static int minutesTo(Line line, int stopIndex) {
        int minutes = 0;
        for (int i = 0; i < stopIndex; i++) {
            minutes += line.minutes.get(i);
        }
        return minutes;
    }

    // A made-up delay of 0 to 2 minutes that depends only on the trip
    private static int delayMinutes(Trip trip) {
        int tripNumber = (trip.start().getHour() * 60 + trip.start().getMinute()) / trip.line().headway;
        return Math.floorMod(tripNumber + trip.lineIndex(), 3);
    }

    private static int walkMinutes(double metres) {
        return Math.max(1, (int) Math.ceil(metres / WALK_SPEED));
    }

    private Stop nearestStop(double lat, double lon) {
        Stop nearest = null;
        for (Stop stop : data.stops) {
            if (nearest == null || distance(lat, lon, stop.lat, stop.lng) < distance(lat, lon, nearest.lat, nearest.lng)) {
                nearest = stop;
            }
        }
        return nearest;
    }

    private Stop stop(String id) {
        for (Stop stop : data.stops) {
            if (stop.id.equals(id)) return stop;
        }
        throw new IllegalStateException("unknown stop " + id);
    }

    /** The address of a known place within 150 m, else the coordinates as text. */
    private String describe(double lat, double lon) {
        Place nearest = null;
        for (Place place : data.places) {
            if (nearest == null || distance(lat, lon, place.lat, place.lng) < distance(lat, lon, nearest.lat, nearest.lng)) {
                nearest = place;
            }
        }
        if (nearest != null && distance(lat, lon, nearest.lat, nearest.lng) <= 150) {
            return nearest.address;
        }
        return String.format(Locale.US, "%.5f, %.5f", lat, lon);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "400 m", rounded to 10 m, below 1 km; "1.2 km" from there on. */
    private static String formatDistance(double metres) {
        if (metres < 995) {
            return Math.round(metres / 10) * 10 + " m";
        }
        return String.format(Locale.US, "%.1f km", metres / 1000);
    }

    /** "#AARRGGBB" or "#RRGGBB" to an ARGB int. */
    private static int parseColor(String color) {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        long value = Long.parseLong(hex, 16);
        return (int) (hex.length() == 6 ? value | 0xff000000L : value);
    }

    // White text on dark colours, black on light ones
    private static int textColorFor(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        return 0.299 * r + 0.587 * g + 0.114 * b > 160 ? 0xff000000 : 0xffffffff;
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject point = new JsonObject();
        point.addProperty("lat", lat);
        point.addProperty("lng", lng);
        return point;
    }

    private void checkCommon(Map<String, String> query) {
        required(query, "key");
        String city = required(query, "city");
        if (!city.equals(data.city)) {
            throw new RequestException(400, "unknown city " + city);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            try {
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new RequestException(400, "bad query encoding");
            }
        }
        return query;
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) {
            throw new RequestException(400, "missing parameter " + name);
        }
        return value;
    }

    private static double number(Map<String, String> query, String name, double limit) {
        String value = required(query, name);
        try {
            double number = Double.parseDouble(value);
            if (Double.isNaN(number) || Math.abs(number) > limit) {
                throw new RequestException(400, "parameter " + name + " out of range: " + value);
            }
            return number;
        } catch (NumberFormatException e) {
            throw new RequestException(400, "parameter " + name + " is not a number: " + value);
        }
    }

    private static double latitude(Map<String, String> query, String name) {
        return number(query, name, 90);
    }

    private static double longitude(Map<String, String> query, String name) {
        return number(query, name, 180);
    }

    private static LocalDateTime time(Map<String, String> query) {
        String value = required(query, "time");
        try {
            return LocalDateTime.parse(value, ISO_TIME);
        } catch (DateTimeParseException e) {
            throw new RequestException(400, "time must be yyyy-MM-dd'T'HH:mm:ss: " + value);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        sendJson(exchange, status, error);
    }
}
