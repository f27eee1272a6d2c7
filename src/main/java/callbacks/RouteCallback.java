package callbacks;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Receives the answer of a route request.
 */
public interface RouteCallback {
    /**
     * Receives the whole answer as raw JSON.
     */
    void onSuccess(JSONObject response);

    /**
     * Called instead of onSuccess when the request fails.
     */
    void onError(VolleyError error);
}
