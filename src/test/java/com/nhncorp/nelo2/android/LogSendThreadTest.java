/*
 * Tests the queue and the send thread against interruption. A bulk drained while the interrupt
 * flag is set must still return both queued events and leave the queue empty. Cancelling a sender
 * that is waiting on an empty queue must end it within five seconds, with no uncaught exception.
 */
package com.nhncorp.nelo2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LogSendThreadTest {

    @Test
    public void interruptedSenderStillDrainsQueuedEvents() throws Exception {
        LogQueue queue = new LogQueue();
        queue.setDuplicate(false);
        queue.put(new NeloEvent("{\"logType\":\"SESSION\",\"body\":\"first\"}"));
        queue.put(new NeloEvent("{\"logType\":\"SESSION\",\"body\":\"second\"}"));

        // The flag is set before getBulks, and the test expects it still to be set afterwards.
        // Thread.interrupted then checks the flag and clears it for the tests that follow.
        Thread.currentThread().interrupt();
        String bulk = queue.getBulks();

        assertTrue(Thread.interrupted());
        assertEquals(2, new JSONArray(bulk).length());
        assertEquals(0, queue.getSize());
    }

    @Test
    public void cancelWhileWaitingEndsTheSenderQuietly() throws Exception {
        LogSendThread sender = new LogSendThread(new LogQueue());
        AtomicReference<Throwable> uncaught = new AtomicReference<>();
        sender.setUncaughtExceptionHandler((thread, e) -> uncaught.set(e));
        sender.start();
        // Polls up to 100 times at 50 ms, about five seconds, for the sender to block on the empty
        // queue, so that cancel hits the waiting state.
        for (int i = 0; i < 100 && sender.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(50);
        }

        sender.cancel();
        sender.join(5000);

        assertFalse(sender.isAlive());
        assertNull(uncaught.get());
    }
}
