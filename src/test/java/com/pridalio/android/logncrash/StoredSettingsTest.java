/*
 * Seeds the preferences with an API version, plain logs off and crashes on, then initializes
 * against a settings server that has nothing for the app key. The test expects a SESSION log and
 * the crash log to arrive, and the plain info log to be dropped. Exactly one settings request must
 * have been made.
 */
package com.pridalio.android.logncrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.nhncorp.nelo2.android.util.PreferenceUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectorStub;

/**
 * The settings server knows no settings for the app key: those stored by the last good fetch
 * apply.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredSettingsTest {
    private static CollectorStub sStub;

    @BeforeClass
    public static void startStub() throws Exception {
        sStub = new CollectorStub(0);
        sStub.startSettingsServer();
    }

    @AfterClass
    public static void stopStub() {
        sStub.stop();
    }

    @Test
    public void storedSettingsApplyWhenServerAnswers404() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // These keys and the string values true and false match what RemoteSettingsTest reads back
        // after a good fetch. They are written before initialize so they are in place when
        // initialize runs.
        PreferenceUtil.putStringToPreference(application, "console-api-version", "v1");
        PreferenceUtil.putStringToPreference(application, "console-normal", "false");
        PreferenceUtil.putStringToPreference(application, "console-crash", "true");

        ToastLog.initialize(application, new ToastConfiguration.Builder()
                .setCollectorAddr(sStub.getCollectorAddr())
                .setProjectKey("unknown-app-key")
                .build());
        ToastLog.info("plain log dropped");
        ToastLog.error("crash log kept", new IllegalStateException("broken"));

        assertNotNull(StubLogs.await(sStub, "body", "crash log kept"));
        assertNotNull(StubLogs.find(sStub, "logType", "SESSION"));
        assertNull(StubLogs.find(sStub, "body", "plain log dropped"));
        // A single request means the failed fetch was not retried while the test ran.
        assertEquals(1, sStub.getSettingsRequests().size());
    }
}
