/*
 * Checks that when the host field is disabled before initialize, a log reaches the stub collector
 * with host set to a single dash. The stub is stopped in finally, so it also stops when an
 * assertion fails.
 */
package com.pridalio.android.logncrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectorStub;

@RunWith(RobolectricTestRunner.class)
public class HostFieldTest {

    @Test
    public void disabledHostFieldSendsDash() throws Exception {
        CollectorStub stub = new CollectorStub(0);
        try {
            ToastLog.enableHostField(false);
            ToastLog.initialize(RuntimeEnvironment.getApplication(), new ToastConfiguration.Builder()
                    .setCollectorAddr(stub.getCollectorAddr())
                    .setProjectKey("host-app-key")
                    .build());
            ToastLog.info("without host");

            JSONObject log = StubLogs.await(stub, "body", "without host");
            assertNotNull(log);
            assertEquals("-", log.getString("host"));
        } finally {
            stub.stop();
        }
    }
}
