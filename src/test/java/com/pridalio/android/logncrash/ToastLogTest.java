/*
 * Exercises ToastLog's static logging API end to end against a CollectorStub that is started once
 * for the class on a loopback port. Each test then reads back the JSON logs the stub received
 * through StubLogs helpers. ToastLog is set up lazily by initialize(), guarded by isInitialized(),
 * so whichever test runs first configures the state that all the others share. Every test shares
 * one growing log list, so each one matches logs by a body text that no other test sends. Tests
 * that change global settings restore them in a finally block.
 */
package com.pridalio.android.logncrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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

import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import stubs.CollectorStub;

@RunWith(RobolectricTestRunner.class)
public class ToastLogTest {
    /**
     * Never cleared between tests, so logs from earlier tests stay visible to later ones.
     */
    private static CollectorStub sStub;
    /**
     * Holds the throwable passed to the default handler that was installed before ToastLog; the
     * uncaught-exception test checks that ToastLog hands the crash on to it.
     */
    private static final AtomicReference<Throwable> sHandedOn = new AtomicReference<>();

    @BeforeClass
    public static void startStub() throws Exception {
        // Port 0 lets the operating system choose a free port; getCollectorAddr() reports the port
        // actually bound.
        sStub = new CollectorStub(0);
    }

    @AfterClass
    public static void stopStub() {
        sStub.stop();
    }

    private static void initialize() {
        if (!ToastLog.isInitialized()) {
            // Installed before ToastLog.initialize, so this is the default handler already in
            // place when ToastLog starts.
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> sHandedOn.set(throwable));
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
        // The builder gets no collector address, and the test expects initialize to return false
        // rather than throw.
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
        // A log passed with a throwable carries a non-empty dump alongside its HANDLED type.
        assertTrue(log.getString("DmpData").length() > 0);
    }

    @Test
    public void levelFilterDropsLowerLevels() throws Exception {
        initialize();
        // The level filter is global to NeloLog, so the finally block resets it to null and later
        // tests' INFO logs are not dropped.
        NeloLog.setLogLevelFilter(Nelo2LogLevel.WARN);
        try {
            ToastLog.info("filtered info");
            ToastLog.warn("passing warn");

            assertNotNull(StubLogs.await(sStub, "body", "passing warn"));
            // The absence check is made only after the later WARN log has arrived.
            assertNull(StubLogs.find(sStub, "body", "filtered info"));
        } finally {
            NeloLog.setLogLevelFilter(null);
        }
    }

    @Test
    public void uncaughtExceptionIsReportedAndHandedOn() throws Exception {
        initialize();
        IllegalStateException crash = new IllegalStateException("uncaught crash");
        // Throwing on a fresh thread leaves the exception uncaught, which routes it through the
        // default handler that ToastLog installed.
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // join waits until the thread has died, by which time its uncaught handler has run and
        // sHandedOn can be checked.
        thread.join();

        // For an uncaught crash the body is the exception's toString(), here
        // "java.lang.IllegalStateException: uncaught crash".
        JSONObject log = StubLogs.await(sStub, "body", crash.toString());
        assertNotNull(log);
        assertEquals("FATAL", log.getString("logLevel"));
        // errorCode holds the exception message alone, without the class name.
        assertEquals("uncaught crash", log.getString("errorCode"));
        // DmpData is Base64 of UTF-8 text that holds device details and the stack trace.
        String dump = new String(Base64.getDecoder().decode(log.getString("DmpData")), "UTF-8");
        assertTrue(dump.contains("MODEL: "));
        assertTrue(dump.contains("[Display] "));
        assertTrue(dump.contains("java.lang.IllegalStateException: uncaught crash"));
        assertSame(crash, sHandedOn.get());
    }

    @Test
    public void crashQueuesFatalLogWithDump() throws Exception {
        initialize();
        ToastLog.crash("reported crash", new IllegalArgumentException("bad argument"));

        JSONObject log = StubLogs.await(sStub, "body", "reported crash");
        assertNotNull(log);
        assertEquals("FATAL", log.getString("logLevel"));
        assertEquals("bad argument", log.getString("errorCode"));
        assertTrue(new String(Base64.getDecoder().decode(log.getString("DmpData")), "UTF-8").contains("bad argument"));
    }

    @Test
    public void customFieldsFollowAddRemoveAndClear() throws Exception {
        initialize();
        ToastLog.addCustomField("screen", "main");
        ToastLog.addCustomField("stage", "beta");
        // "body" is a key that a log already carries; if it were accepted as a custom field, the
        // lookup by "with custom fields" below could not match.
        ToastLog.addCustomField("body", "reserved");
        // A key that starts with a digit is expected to be rejected, as the has("1abc") check
        // shows.
        ToastLog.addCustomField("1abc", "malformed");
        ToastLog.info("with custom fields");
        ToastLog.removeCustomField("screen");
        ToastLog.info("after remove");
        ToastLog.clearCustomFields();
        ToastLog.info("after clear");

        JSONObject log = StubLogs.await(sStub, "body", "with custom fields");
        assertNotNull(log);
        assertEquals("main", log.getString("screen"));
        assertEquals("beta", log.getString("stage"));
        assertFalse(log.has("1abc"));
        JSONObject removed = StubLogs.await(sStub, "body", "after remove");
        assertFalse(removed.has("screen"));
        assertEquals("beta", removed.getString("stage"));
        assertFalse(StubLogs.await(sStub, "body", "after clear").has("stage"));
    }

    @Test
    public void logAttributesAreSetAndRead() throws Exception {
        initialize();
        ToastLog.setUserID("user-7");
        ToastLog.setLogSource("source-7");
        ToastLog.setLogType("type-7");
        ToastLog.info("with attributes");

        JSONObject log = StubLogs.await(sStub, "body", "with attributes");
        assertNotNull(log);
        assertEquals("user-7", log.getString("UserID"));
        assertEquals("source-7", log.getString("logSource"));
        assertEquals("type-7", log.getString("logType"));
        assertEquals("user-7", ToastLog.getUserID());
        assertEquals("source-7", ToastLog.getLogSource());
        assertEquals("type-7", ToastLog.getLogType());
        assertEquals("test-app-key", ToastLog.getAppKey());
        assertEquals("1.2.3", ToastLog.getVersion());
        // getCollectorAddr() returns the stub's base address with DEFAULT_LOG_URI appended, while
        // getCollectorPort() returns only the port number.
        assertEquals(sStub.getCollectorAddr() + ToastLog.DEFAULT_LOG_URI, ToastLog.getCollectorAddr());
        assertEquals(sStub.getCollectorAddr(), "http://127.0.0.1:" + ToastLog.getCollectorPort());
    }

    @Test
    public void deduplicateSendsRepeatedLogOnce() throws Exception {
        initialize();
        // Two identical logs in a row should reach the collector once; the distinct log after them
        // is awaited so the count covers everything already sent.
        ToastLog.info("repeated log");
        ToastLog.info("repeated log");
        ToastLog.info("after repeated log");
        assertNotNull(StubLogs.await(sStub, "body", "after repeated log"));
        assertEquals(1, StubLogs.all(sStub, "body", "repeated log").size());

        ToastLog.setDeduplicate(false);
        try {
            ToastLog.info("repeated log");
            ToastLog.info("after deduplicate off");
            assertNotNull(StubLogs.await(sStub, "body", "after deduplicate off"));
            // Expects two: the one kept earlier in this test plus the one sent with deduplication
            // off.
            assertEquals(2, StubLogs.all(sStub, "body", "repeated log").size());
        } finally {
            // Deduplication is global, so it is switched back on for the other tests.
            ToastLog.setDeduplicate(true);
        }
    }

    @Test
    public void unityMessageIsPlainLogOrCrashByDump() throws Exception {
        initialize();
        // An empty dump makes a plain log with no DmpData; a non-empty dump makes a crash with
        // CrashStyle "unity-cs" and DmpData carrying the dump unchanged.
        assertTrue(ToastLog.sendUnityMessage("WARN", "unity-log", "unity plain", ""));
        assertTrue(ToastLog.sendUnityMessage("FATAL", "unity-crash", "unity crash", "unity-dump"));

        JSONObject plain = StubLogs.await(sStub, "body", "unity plain");
        assertNotNull(plain);
        assertEquals("WARN", plain.getString("logLevel"));
        assertEquals("unity-log", plain.getString("logType"));
        assertFalse(plain.has("DmpData"));
        JSONObject crash = StubLogs.await(sStub, "body", "unity crash");
        assertNotNull(crash);
        assertEquals("unity-cs", crash.getString("CrashStyle"));
        assertEquals("unity-dump", crash.getString("DmpData"));
    }
}
