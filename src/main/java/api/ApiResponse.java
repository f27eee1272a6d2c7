package api;

import java.util.List;

/**
 * The departures endpoint's answer: the stops near a point, each with its next departures.
 */
public class ApiResponse {
    /**
     * Null when the answer has no routes key, so check it before looping.
     */
    private List<RouteEntry> routes;

    public List<RouteEntry> getRoutes() {
        return routes;
    }
}
