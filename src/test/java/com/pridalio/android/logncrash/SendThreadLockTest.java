/*
 * Checks that when the configuration locks the send thread, a log stays unsent and startSendThread
 * then lets it through.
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
public class SendThreadLockTest {

    @Test
    public void lockedSendThreadPostsNothingUntilStarted() throws Exception {
        CollectorStub stub = new CollectorStub(0);
        try {
            ToastLog.initialize(RuntimeEnvironment.getApplication(), new ToastConfiguration.Builder()
                    .setCollectorAddr(stub.getCollectorAddr())
                    .setProjectKey("lock-app-key")
                    .setLockSendThread(true)
                    .build());
            ToastLog.info("held until started");
            Thread.sleep(1500);
            // Zero logs after 1.5 seconds means nothing at all was posted, not even a SESSION log.
            assertEquals(0, stub.getLogs().size());

            ToastLog.startSendThread();
            assertNotNull(StubLogs.await(stub, "body", "held until started"));
        } finally {
            stub.stop();
        }
    }
}
