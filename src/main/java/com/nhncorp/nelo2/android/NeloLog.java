/*
 * Public static entry point of the logging SDK. init() stores the lifecycle flag and hands every
 * other argument to InternalNeloLog; the sending calls forward there only after isInitialized() is
 * true, so earlier calls are silently dropped. Global options such as server zone, send mode and
 * level filter live in static fields whose getters fall back to REAL, ALL and DEBUG when unset.
 * Field getters and setters go through the NeloHandle singleton, and custom keys are validated
 * before being stored there.
 */
package com.nhncorp.nelo2.android;

import android.app.Application;
import android.text.TextUtils;

import com.nhncorp.nelo2.android.util.DLog;
import com.nhncorp.nelo2.android.util.StringUtils;
import com.pridalio.android.logncrash.ServerZone;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NeloLog {
    private static final String TAG = "LOGNCRASH." + NeloLog.class.getName();

    /**
     * A custom key must start with a letter and continue with letters, digits, underscores or
     * hyphens: "user_1" and "app-id" pass, while "1user" and "my.key" fail.
     */
    private static final String mRegex = "[a-zA-Z]+[a-zA-Z0-9_-]*";
    private static final Pattern mPattern = Pattern.compile(mRegex);
    private static Nelo2LogLevel mLogLevelFilter = null;

    public static NeloSendMode SendMode = null;
    private static ServerZone sServerZone = null;

    /**
     * Compared case-insensitively in checkCustomMessageKey, so "BODY" or "userid" are rejected as
     * well.
     */
    private static final String[] mReservedKeyword = new String[]{"projectName", "projectVersion", "body",
            "logSource", "logType", "host", "sendTime", "logLevel", "DmpData", "Platform", "SdkVersion",
            "android-sdk-2.6.7", "SessionID", "UserID", "Carrier", "CountryCode", "DeviceModel", "Locale",
            "NetworkType", "Rooted"};

    /**
     * Always returns true; the lifecycle flag is stored on the handle before
     * InternalNeloLog.initialize runs.
     */
    public static boolean init(Application application,
                               String reportServer, int serverPort,
                               String appId, String appVersion, String userId, boolean lockSendThread,
                               String unityVersion, String logSource, String logType, boolean activityLifecycle) {

        DLog.i(TAG, "ToastLog initialize");

        NeloHandle.getInstance().mActivityLifecycle = activityLifecycle;
        DLog.i(TAG, "ToastLog reportServer : " + reportServer);

        // InternalNeloLog singleton init
        InternalNeloLog.getInstance().initialize(application,
                reportServer, serverPort,
                appId, appVersion, userId, lockSendThread,
                unityVersion, logSource, logType);
        return true;
    }

    public static void setServerZone(ServerZone serverZone) {
        sServerZone = serverZone;
    }

    /**
     * NeloConsoleThread reads this to choose the settings host, so the zone should be set before
     * that thread is created.
     */
    public static ServerZone getServerZone() {
        if (sServerZone == null) {
            return ServerZone.REAL;
        } else {
            return sServerZone;
        }
    }

    // Controls whether the host field is included in sent logs.
    public static void enableHostField(boolean hostFieldFlag) {
        NeloHandle.getInstance().mEnableHost = hostFieldFlag;
    }

    public static boolean isInitialized() {
        return InternalNeloLog.getInstance().isInitialized();
    }

    public static String getCollectorAddr() {
        return NeloHandle.getInstance().mReportServer;
    }

    public static int getCollectorPort() {
        return NeloHandle.getInstance().mReportPort;
    }

    public static String getProjectName() {
        return NeloHandle.getInstance().getDataFields("projectName");
    }

    public static String getProjectVersion() {
        return NeloHandle.getInstance().getDataFields("projectVersion");
    }

    public static void setUserID(String userID) {
        NeloHandle.getInstance().putDataFields("UserID", userID);
    }

    public static String getUserID() {
        return NeloHandle.getInstance().getDataFields("UserID");
    }

    public static void setLogType(String logType) {
        NeloHandle.getInstance().putDataFields("logType", logType);
    }

    public static String getLogType() {
        return NeloHandle.getInstance().getDataFields("logType");
    }

    public static void setLogSource(String logSource) {
        NeloHandle.getInstance().putDataFields("logSource", logSource);
    }

    public static String getLogSource() {
        return NeloHandle.getInstance().getDataFields("logSource");
    }

    /**
     * Before initialization this call does nothing.
     */
    public static void startSendThread() {
        if (InternalNeloLog.getInstance().isInitialized()) {
            InternalNeloLog.getInstance().unlockSendThread();
        }
    }

    public static void setDeduplicate(boolean deduplicate) {
        InternalNeloLog.getInstance().setDeduplicate(deduplicate);
    }

    public static void crash(Throwable t, String message) {
        crash(t, null, message);
    }

    /**
     * When no error code is given but a throwable is, the code is derived from the throwable's
     * cause and message through StringUtils.defaultIsNull.
     */
    public static void crash(Throwable brokenThrowable, String errorCode, String message) {
        if (TextUtils.isEmpty(errorCode) && brokenThrowable != null)
            errorCode = StringUtils.defaultIsNull(brokenThrowable.getCause(), brokenThrowable.getMessage());

        if (InternalNeloLog.getInstance().isInitialized())
            InternalNeloLog.getInstance().crash(brokenThrowable, errorCode, message);
    }

    public static void sendLog(Nelo2LogLevel loglevel, String message, Throwable throwable) {
        // A log passes when its severity is at least the filter's; with no filter set, DEBUG is
        // the threshold.
        if (getLogLevelFilter().getSeverity() <= loglevel.getSeverity()) {
            if (InternalNeloLog.getInstance().isInitialized())
                InternalNeloLog.getInstance().sendLog(loglevel, message, throwable);
        }
    }

    public static boolean sendUnityMessage(String loglevel, String logType, String body, String dmpData) {
        if (InternalNeloLog.getInstance().isInitialized()) {
            return InternalNeloLog.getInstance().sendUnityMessage(loglevel, logType, body, dmpData);
        }

        return false;
    }

    /**
     * Keys that fail validation are dropped without notice; empty values are dropped later by
     * putCustomFields.
     */
    public static void putCustomMessage(String k, String v) {
        if (!checkCustomMessageKey(k))
            return;

        NeloHandle.getInstance().putCustomFields(k, v);
    }

    public static void clearCustomMessage() {
        NeloHandle.getInstance().removeAllCustomFields();
    }

    public static void removeCustomMessage(String key) {
        NeloHandle.getInstance().removeCustomFields(key);
    }

    /**
     * Rejects empty and reserved keys first, then requires the whole key to match the pattern.
     */
    private static boolean checkCustomMessageKey(String key) {
        if (TextUtils.isEmpty(key))
            return false;

        for (String keyword : mReservedKeyword)
            if (key.equalsIgnoreCase(keyword))
                return false;

        Matcher matcher = mPattern.matcher(key);
        return matcher.matches();
    }

    public static void setNeloSendMode(NeloSendMode mode) {
        SendMode = mode;
    }

    public static NeloSendMode getNeloSendMode() {
        if (SendMode != null) {
            return SendMode;
        } else {
            return NeloSendMode.ALL;
        }
    }

    public static void setLogLevelFilter(Nelo2LogLevel level) {
        mLogLevelFilter = level;
    }

    /**
     * Unset filter defaults to DEBUG, which is what sendLog() compares against.
     */
    public static Nelo2LogLevel getLogLevelFilter() {
        if (mLogLevelFilter != null) {
            return mLogLevelFilter;
        } else {
            return Nelo2LogLevel.DEBUG;
        }
    }

    public static void setDebug(boolean isToSet) {
        DLog.setDebug(isToSet);
    }

    public static boolean getDebug() {
        return DLog.getDebug();
    }

}
