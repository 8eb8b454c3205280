package com.pridalio.android.logncrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nhncorp.nelo2.android.Nelo2LogLevel;
import com.nhncorp.nelo2.android.NeloLog;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectorStub;

@RunWith(RobolectricTestRunner.class)
public class ToastLogTest {
    private static CollectorStub sStub;

    @BeforeClass
    public static void startStub() throws Exception {
        sStub = new CollectorStub(0);
    }

    @AfterClass
    public static void stopStub() {
        sStub.stop();
    }

    private static void initialize() {
        if (!ToastLog.isInitialized()) {
            assertTrue(ToastLog.initialize(RuntimeEnvironment.getApplication(), new ToastConfiguration.Builder()
                    .setCollectorAddr(sStub.getCollectorAddr())
                    .setProjectKey("test-app-key")
                    .setProjectVersion("1.2.3")
                    .build()));
        }
    }

    @Test
    public void infoLogReachesCollector() throws Exception {
        initialize();
        ToastLog.info("hello collector");

        JSONObject log = StubLogs.await(sStub, "body", "hello collector");
        assertNotNull(log);
        assertEquals("test-app-key", log.getString("projectName"));
        assertEquals("1.2.3", log.getString("projectVersion"));
        assertEquals("INFO", log.getString("logLevel"));
    }

    @Test
    public void initializeWithoutCollectorAddrFails() {
        assertFalse(ToastLog.initialize(RuntimeEnvironment.getApplication(), new ToastConfiguration.Builder()
                .setProjectKey("test-app-key").build()));
    }

    @Test
    public void logWithThrowableIsHandledCrash() throws Exception {
        initialize();
        ToastLog.error("handled failure", new IllegalStateException("broken"));

        JSONObject log = StubLogs.await(sStub, "body", "handled failure");
        assertNotNull(log);
        assertEquals("HANDLED", log.getString("logType"));
        assertTrue(log.getString("DmpData").length() > 0);
    }

    @Test
    public void levelFilterDropsLowerLevels() throws Exception {
        initialize();
        NeloLog.setLogLevelFilter(Nelo2LogLevel.WARN);
        try {
            ToastLog.info("filtered info");
            ToastLog.warn("passing warn");

            assertNotNull(StubLogs.await(sStub, "body", "passing warn"));
            assertNull(StubLogs.find(sStub, "body", "filtered info"));
        } finally {
            NeloLog.setLogLevelFilter(null);
        }
    }
}
