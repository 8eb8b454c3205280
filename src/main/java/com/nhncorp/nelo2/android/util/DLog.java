/*
 * Debug-only logging: i writes to the Android info log with a "[DLOG] " prefix, and only after
 * setDebug(true).
 */
package com.nhncorp.nelo2.android.util;

import android.util.Log;

public class DLog {
    private static boolean sDebugMode = false;

    public static void setDebug(boolean mode) {
        sDebugMode = mode;
    }

    public static boolean getDebug() {
        return sDebugMode;
    }

    public static void i(String tag, String msg) {
        if (sDebugMode) Log.i(tag, "[DLOG] " + msg);
    }
}
