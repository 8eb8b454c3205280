/*
 * Checks the ALPHA server zone with one stub that serves both logs and settings. For alpha-app-key
 * the stub answers with logs and crashes enabled and three network insight URLs. Two of the URLs
 * are on the stub itself and one cannot be resolved. Both tests share one initialization guarded
 * by isInitialized, since ToastLog keeps static state across the tests of a class. The tests
 * expect a single settings request on the alpha path, and one NETWORKINSIGHTS log for each URL.
 */
package com.pridalio.android.logncrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.CollectorStub;

/**
 * Settings of the ALPHA zone with network insight URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class AlphaZoneSettingsTest {
    /**
     * The .invalid top-level domain is reserved and never resolves, so requests to this URL fail.
     * The test expects status -1 and ERROR level for it.
     */
    private static final String UNREACHABLE_URL = "http://unreachable.invalid/";
    private static CollectorStub sStub;

    @BeforeClass
    public static void startStub() throws Exception {
        sStub = new CollectorStub(0);
        sStub.setSettings("alpha-app-key", StubLogs.settings(true, true,
                sStub.getCollectorAddr() + "/first", sStub.getCollectorAddr() + "/second", UNREACHABLE_URL));
        sStub.startSettingsServer();
    }

    @AfterClass
    public static void stopStub() {
        sStub.stop();
    }

    private static void initialize() {
        if (!ToastLog.isInitialized()) {
            // The zone is set before initialize, because the test expects the first settings
            // request to use the alpha path.
            ToastLog.setServerZone(ServerZone.ALPHA);
            ToastLog.initialize(RuntimeEnvironment.getApplication(), new ToastConfiguration.Builder()
                    .setCollectorAddr(sStub.getCollectorAddr())
                    .setProjectKey("alpha-app-key")
                    .build());
        }
    }

    @Test
    public void settingsComeFromAlphaZone() throws Exception {
        initialize();

        assertNotNull(StubLogs.await(sStub, "logType", "SESSION"));
        // Exactly one request is expected, so the second test's initialize call must not fetch
        // settings again.
        assertEquals(Collections.singletonList("alpha-setting-logncrash.cloud.pridalio.com/v2/alpha-app-key/logsconf"),
                sStub.getSettingsRequests());
    }

    @Test
    public void eachNetworkInsightUrlIsMeasured() throws Exception {
        initialize();

        for (String path : new String[]{"/first", "/second"}) {
            JSONObject insight = StubLogs.await(sStub, "Url", sStub.getCollectorAddr() + path);
            assertNotNull(insight);
            assertEquals("NETWORKINSIGHTS", insight.getString("logType"));
            assertEquals("200", insight.getString("Status"));
            assertEquals("INFO", insight.getString("logLevel"));
            // The test only checks that Latency parses as a long; its value is not asserted.
            Long.parseLong(insight.getString("Latency"));
        }

        JSONObject unreachable = StubLogs.await(sStub, "Url", UNREACHABLE_URL);
        assertNotNull(unreachable);
        assertEquals("-1", unreachable.getString("Status"));
        assertEquals("ERROR", unreachable.getString("logLevel"));
    }
}
