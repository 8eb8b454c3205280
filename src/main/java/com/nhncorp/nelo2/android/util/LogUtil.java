/*
 * Writes a message to the Android debug log only when debug is true.
 */
package com.nhncorp.nelo2.android.util;

import android.util.Log;

public class LogUtil {
    
    public static void printDebugLog(boolean debug, String tag, String msg)
    {
        if ( debug )
            Log.d(tag, msg);
    }
    
}
