/*
 * Checks REAL zone settings that turn plain logs off and crashes on. One stub serves settings and
 * logs for the whole class. Each test calls initialize, which initializes ToastLog only once and
 * then waits for a SESSION log, so the tests can run in any order. The tests expect one settings
 * request on the real path, the log switch stored as the string false, plain info logs dropped
 * while error logs still arrive, and an error log to start a session with a new SessionID.
 */
package com.pridalio.android.logncrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nhncorp.nelo2.android.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.CollectorStub;

/**
 * Settings of the REAL zone that disable plain logs.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
    private static CollectorStub sStub;

    @BeforeClass
    public static void startStub() throws Exception {
        sStub = new CollectorStub(0);
        // logEnable is false and crashEnable is true. No network insight URLs are given, so the
        // urls array is empty.
        sStub.setSettings("real-app-key", StubLogs.settings(false, true));
        sStub.startSettingsServer();
    }

    @AfterClass
    public static void stopStub() {
        sStub.stop();
    }

    private static void initialize() throws Exception {
        if (!ToastLog.isInitialized()) {
            ToastLog.initialize(RuntimeEnvironment.getApplication(), new ToastConfiguration.Builder()
                    .setCollectorAddr(sStub.getCollectorAddr())
                    .setProjectKey("real-app-key")
                    .build());
        }
        // Every test first waits until a SESSION log is in, and only then acts.
        assertNotNull(StubLogs.await(sStub, "logType", "SESSION"));
    }

    @Test
    public void settingsComeFromRealZoneAndAreStored() throws Exception {
        initialize();

        assertEquals(Collections.singletonList("setting-logncrash.cloud.pridalio.com/v2/real-app-key/logsconf"),
                sStub.getSettingsRequests());
        assertEquals("false", PreferenceUtil.getStringFromPreference(RuntimeEnvironment.getApplication(), "console-normal"));
    }

    @Test
    public void logDisabledDropsPlainLogsButNotCrashes() throws Exception {
        initialize();
        ToastLog.info("plain log dropped");
        ToastLog.error("crash log kept", new IllegalStateException("broken"));

        assertNotNull(StubLogs.await(sStub, "body", "crash log kept"));
        // find is used here rather than await. The crash log was sent after the info log and has
        // already arrived, so the info log's absence at this point is taken as final.
        assertNull(StubLogs.find(sStub, "body", "plain log dropped"));
    }

    @Test
    public void crashLogStartsNewSession() throws Exception {
        initialize();
        Set<String> sessionIds = new HashSet<>();
        // Gathers the IDs of sessions seen so far, since earlier tests in the class may already
        // have started some.
        for (JSONObject session : StubLogs.all(sStub, "logType", "SESSION")) {
            sessionIds.add(session.getString("SessionID"));
        }

        ToastLog.error("crash for a new session", new IllegalStateException("broken"));
        assertNotNull(StubLogs.await(sStub, "body", "crash for a new session"));
        List<JSONObject> sessions = StubLogs.all(sStub, "logType", "SESSION");
        // Polls up to 50 times at 100 ms for a further SESSION log, because it can arrive after
        // the crash log itself.
        for (int i = 0; i < 50 && sessions.size() == sessionIds.size(); i++) {
            Thread.sleep(100);
            sessions = StubLogs.all(sStub, "logType", "SESSION");
        }

        // The newest SESSION log is taken as the one the crash started. Its ID must not have been
        // seen before, and the number of sessions must have grown.
        String newSessionId = sessions.get(sessions.size() - 1).getString("SessionID");
        assertFalse(sessionIds.contains(newSessionId));
        assertTrue(sessions.size() > sessionIds.size());
    }
}
