// Stand-in for the SafeDK logging utility (not served by any registry): writes the app's debug lines to logcat.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
