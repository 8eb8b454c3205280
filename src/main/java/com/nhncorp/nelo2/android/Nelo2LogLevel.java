package com.nhncorp.nelo2.android;

/**
 * Log levels in rising severity; a log is sent when the filter's severity is at most its own.
 */
public enum Nelo2LogLevel {
    DEBUG(0),
    INFO(1),
    WARN(2),
    ERROR(3),
    FATAL(4);

    /**
     * Follows the declaration order, from 0 for DEBUG to 4 for FATAL.
     */
    private final int mSeverity;

    Nelo2LogLevel(int severity) {
        mSeverity = severity;
    }

    public int getSeverity() {
        return mSeverity;
    }
}
