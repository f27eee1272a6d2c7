package app.transit.ui;

import java.util.List;

/**
 * The routes endpoint's answer: {"routes":[...]}. Parse it with a Gson that has
 * LatLngTypeAdapter registered for LatLng.
 */
public class RouteResponse {
    /**
     * Null when the answer omits routes; use getRoutes with a null check.
     */
    private List<RouteResult> routes;

    public List<RouteResult> getRoutes() {
        return routes;
    }
}
