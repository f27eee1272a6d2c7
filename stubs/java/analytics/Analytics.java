// Stand-in for the analytics SDK (not served by any registry): no analytics backend here, so events only go to logcat.
package analytics;

import android.util.Log;

import org.json.JSONObject;

public class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name, JSONObject params) {
        Log.i(TAG, name + " " + params);
    }

    public void logSimpleEvent(String name) {
        logEvent(name, new JSONObject());
    }
}
