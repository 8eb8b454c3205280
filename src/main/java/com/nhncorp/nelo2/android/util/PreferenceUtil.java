/*
 * Stores and reads single strings in one app-private SharedPreferences file.
 */
package com.nhncorp.nelo2.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the library's values in the app's SharedPreferences.
 */
public class PreferenceUtil {
    private static final String PREFS_NAME = "logncrash_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putStringToPreference(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so a read
        // that follows in the same process already sees the value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Null when the key is absent.
     */
    public static String getStringFromPreference(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }
}
