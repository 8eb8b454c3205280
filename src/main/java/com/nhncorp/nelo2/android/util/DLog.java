package com.nhncorp.nelo2.android.util;

import android.util.Log;

/**
 * Debug log wrapper; messages reach logcat only after setDebug(true).
 */
public class DLog {
    /**
     * Off by default, so i() writes nothing until enabled.
     */
    private static boolean DebugMode = false;

    public static void setDebug(boolean mode) {
        DebugMode = mode;
    }

    public static boolean getDebug() {
        return DebugMode;
    }

    public static void i(String Tag, String Msg) {
        if (DebugMode) Log.i(Tag, "[DLOG] " + Msg);
    }
}
