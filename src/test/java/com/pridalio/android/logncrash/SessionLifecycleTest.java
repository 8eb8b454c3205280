/*
 * Checks that sessions follow the activity lifecycle. With it enabled, a log sent before any
 * activity arrives with no SESSION log. The first activity set up produces a SESSION log, and a
 * second activity adds none, so the stub ends with exactly one.
 */
package com.pridalio.android.logncrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectorStub;

@RunWith(RobolectricTestRunner.class)
public class SessionLifecycleTest {

    @Test
    public void sessionStartsOnFirstActivityStart() throws Exception {
        CollectorStub stub = new CollectorStub(0);
        try {
            ToastLog.initialize(RuntimeEnvironment.getApplication(), new ToastConfiguration.Builder()
                    .setCollectorAddr(stub.getCollectorAddr())
                    .setProjectKey("lifecycle-app-key")
                    .setActivityLifecycle(true)
                    .build());
            ToastLog.info("before any activity");
            assertNotNull(StubLogs.await(stub, "body", "before any activity"));
            assertNull(StubLogs.find(stub, "logType", "SESSION"));

            // setup drives the activity through create, start and resume, and these events reach
            // the library through the application's lifecycle callbacks.
            Robolectric.buildActivity(Activity.class).setup();
            assertNotNull(StubLogs.await(stub, "logType", "SESSION"));

            Robolectric.buildActivity(Activity.class).setup();
            ToastLog.info("after two activities");
            // Waiting for a later log before counting gives any second SESSION log time to arrive
            // first.
            assertNotNull(StubLogs.await(stub, "body", "after two activities"));
            assertEquals(1, StubLogs.all(stub, "logType", "SESSION").size());
        } finally {
            stub.stop();
        }
    }
}
