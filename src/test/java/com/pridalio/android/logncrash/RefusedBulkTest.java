/*
 * Checks what happens when sending fails. With a collector path the stub does not serve, the info
 * log is expected in a saved file for the app key. The send mode must stay ALL, and the stub must
 * record nothing. After the stub stops, a second log must be saved in the same way, so a refused
 * collector and an unreachable one both lead to saving.
 */
package com.pridalio.android.logncrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectorStub;

@RunWith(RobolectricTestRunner.class)
public class RefusedBulkTest {

    @Test
    public void refusedBulkIsSavedUnderAll() throws Exception {
        CollectorStub stub = new CollectorStub(0);
        try {
            ToastLog.initialize(RuntimeEnvironment.getApplication(), new ToastConfiguration.Builder()
                    .setCollectorAddr(stub.getCollectorAddr() + "/unserved")
                    .setProjectKey("refused-app-key")
                    .build());
            ToastLog.info("refused by the collector");

            assertNotNull(StubLogs.awaitSaved("refused-app-key", "refused by the collector"));
            assertEquals(SendMode.ALL, ToastLog.getSendMode());
            assertEquals(0, stub.getLogs().size());

            // A collector that cannot be reached at all: the bulk is saved the same way.
            stub.stop();
            ToastLog.info("collector unreachable");
            assertNotNull(StubLogs.awaitSaved("refused-app-key", "collector unreachable"));
        } finally {
            // On the normal path this is the second call to stop, and the test relies on the stub
            // accepting it.
            stub.stop();
        }
    }
}
