package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.android.util.DLog;

import org.json.JSONArray;

/**
 * Shared settings, written by NeloConsoleThread and read elsewhere without any synchronisation.
 */
class SettingObject {

    static String mApiVersion;
    static boolean mLogStatus;
    static boolean mCrashStatus;
    static boolean mNetworkInsightsStatus;
    /**
     * Null means no URL list has been loaded, and network insight checks then do nothing.
     */
    static JSONArray mPerformanceUrlList;

    static void printDebug(String TAG) {
        DLog.i(TAG, "--------------------------------------------------------");
        DLog.i(TAG, "apiVersion : " + mApiVersion);
        DLog.i(TAG, "logStatus : " + mLogStatus);
        DLog.i(TAG, "crashStatus : " + mCrashStatus);
        DLog.i(TAG, "networkInsightsStatus : " + mNetworkInsightsStatus);
        DLog.i(TAG, "performanceUrlList : " + mPerformanceUrlList);
        DLog.i(TAG, "---------------------------------------------------------");
    }
}
