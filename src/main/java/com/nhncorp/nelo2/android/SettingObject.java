/*
 * Static store of the settings that NeloConsoleThread fetches or restores and that
 * NeloNetworkInsightThread reads, plus a debug dump of them. All fields are shared by those
 * threads without locking.
 */
package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.android.util.DLog;

import org.json.JSONArray;

class SettingObject {

    static String mApiVersion;
    static boolean mLogStatus;
    static boolean mCrashStatus;
    static boolean mNetworkInsightsStatus;
    /**
     * Null when no list has been loaded; NeloNetworkInsightThread then does nothing.
     */
    static JSONArray mPerformanceUrlList;

    static void printDebug(String tag) {
        DLog.i(tag, "--------------------------------------------------------");
        DLog.i(tag, "apiVersion : " + mApiVersion);
        DLog.i(tag, "logStatus : " + mLogStatus);
        DLog.i(tag, "crashStatus : " + mCrashStatus);
        DLog.i(tag, "networkInsightsStatus : " + mNetworkInsightsStatus);
        DLog.i(tag, "performanceUrlList : " + mPerformanceUrlList);
        DLog.i(tag, "---------------------------------------------------------");
    }
}
