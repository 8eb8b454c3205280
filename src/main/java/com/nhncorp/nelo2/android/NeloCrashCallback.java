/*
 * Declares callback pairs, a boolean check before sending a crash and a notice after, globally or
 * per named instance.
 */
package com.nhncorp.nelo2.android;

public interface NeloCrashCallback {

    boolean beforeSendNeloCrash(Throwable throwable);

    void finishSendNeloCrash();

    boolean beforeInstanceSendNeloCrash(String instanceName);

    void finishInstanceSendNeloCrash(String instanceName);
}
