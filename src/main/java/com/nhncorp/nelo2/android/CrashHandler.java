/*
 * Installs itself as the process-wide default uncaught-exception handler when constructed, and
 * keeps whichever handler was installed before it. When a thread dies with an uncaught throwable,
 * it first reports the throwable through NeloLog.crash. It then passes the same thread and
 * throwable to the remembered handler, so the platform's normal crash handling still runs.
 * stopCrashHandler puts the remembered handler back.
 */
package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.android.util.StringUtils;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static String TAG = "LOGNCRASH." + CrashHandler.class.getName();

    private final Thread.UncaughtExceptionHandler mDefaultCrashHandler;

    CrashHandler() {
        // The previous handler is captured before it is replaced, so it can be chained to and
        // restored; a second instance would capture the first one here.
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    boolean stopCrashHandler() {
        // With no earlier handler there is nothing to restore, so this instance stays installed
        // and false is returned.
        if (mDefaultCrashHandler == null) {
            return false;
        } else {
            Thread.setDefaultUncaughtExceptionHandler(mDefaultCrashHandler);
        }

        return true;
    }

    /*
     * Send the crash data, then call the previous default crash handler to
     * trigger the crash fail logic.
     * 
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        try {
            sendCrashLogSilent(ex);
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } catch (Exception e) {
            // The previous handler also runs when reporting throws, so a failure while logging
            // does not hide the crash from it.
            mDefaultCrashHandler.uncaughtException(thread, ex);
        }

    }

    private void sendCrashLogSilent(Throwable brokenThrowable) {
        if (brokenThrowable != null) {
            // The message is Throwable.toString, which is the class name followed by the message
            // if there is one.
            String errorCode = StringUtils.defaultIsNull(brokenThrowable.getCause(), brokenThrowable.getMessage());
            String message = brokenThrowable.toString();
            NeloLog.crash(brokenThrowable, errorCode, message);
        } else {
            // A null throwable is still reported, with fixed code and message text.
            NeloLog.crash(null, "LogNCrash Crash Log", "UNKNOWN CRASH");
        }
    }
}
