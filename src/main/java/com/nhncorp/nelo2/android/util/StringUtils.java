package com.nhncorp.nelo2.android.util;

public class StringUtils {

    /**
     * The object's text, or the default when the object is null.
     */
    public static String defaultIsNull(Object obj, String defaultValue) {
        if (obj == null) {
            return defaultValue;
        }
        // A non-null object, even an empty string, never gets the default.
        return String.valueOf(obj);
    }
}
