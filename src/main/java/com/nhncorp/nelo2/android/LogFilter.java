/*
 * Decides whether a queued event is dropped before sending; true means drop. SESSION events pass,
 * and other events follow a status flag in SettingObject.
 */
package com.nhncorp.nelo2.android;

import java.util.HashMap;

/**
 * 필터를 담당하는 클래스<br>
 */
public class LogFilter {
    private static final String TAG = LogFilter.class.getName();

    public LogFilter() {

    }

    static boolean logFilter(NeloEvent log) {
    		HashMap data = log.getData();
    	
        String logtype = data.get(Nelo2Constants.NELO_FIELD_LOG_TYPE).toString();
        // SESSION events are always kept, whatever the status flags say.
        if (logtype.equals(Nelo2Constants.LOG_TYPE_SESSION)) {
            return false;
        } else if (data.get(Nelo2Constants.NELO_FIELD_DMPDATA) == null) {
            return !SettingObject.mLogStatus;
        } else {
            return !SettingObject.mCrashStatus;
        }
    }
}
