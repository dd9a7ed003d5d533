/*
 * Writes SDK log lines to Android's log under the tag FzGameSDK, unless info is given its own tag.
 */
package com.fz.gamesdk.extend.util;

import android.util.Log;

public class LogDebugger {

    private static final String TAG = "FzGameSDK";

    public static void println(String msg) {
        // Prepending "" turns a null msg into "null".
        Log.d(TAG, "" + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, "" + msg);
    }

    public static void exception(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
