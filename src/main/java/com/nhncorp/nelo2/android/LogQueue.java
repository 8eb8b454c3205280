/*
 * Buffers NeloEvents in a bounded blocking queue and turns them into JSON array bulks for the
 * sender. put makes room by dropping the oldest event when the queue is full. getBulks waits for
 * one event, then drains up to 200 more, filtering each through LogFilter and the duplicate check.
 */
package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.android.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

/**
 * BulkArray를 생성해주는 클래스<br>
 */
class LogQueue {
    final String TAG = "LOGNCRASH";

    /**
     * Capacity 2500: a put at this size first discards the oldest event, so producers are not held
     * up by a slow sender.
     */
    private static final int MAX_QUEUE_SIZE = 2500;
    private final BlockingQueue<NeloEvent> mLogQueue = new LinkedBlockingQueue<NeloEvent>(
            MAX_QUEUE_SIZE);

    private DuplicateQueue mDuplicateQueue;
    private boolean mIsDuplicate = true;

    LogQueue() {
        mDuplicateQueue = new DuplicateQueue();
    }

    void setDuplicate(boolean isDuplicate) {
        DLog.i(TAG, "setDuplicate : " + isDuplicate);
        this.mIsDuplicate = isDuplicate;
    }

    public void put(NeloEvent log) {
        try {
            DLog.i("put", "size : " + mLogQueue.size());
            if (mLogQueue.size() >= MAX_QUEUE_SIZE) {
                mLogQueue.poll();
            }
            mLogQueue.put(log);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    synchronized int getSize() {
        return mLogQueue.size();
    }

    /**
     * Returns true to drop. The status filter runs first, then the duplicate check when enabled;
     * only events that pass both and carry DmpData refresh the session.
     */
    private boolean filter(NeloEvent log) {

        if (LogFilter.logFilter(log)) {
            DLog.i(TAG, "logFilter : " + log.getData().toString());

            return true;
        } 
		
        HashMap data = log.getData();

        if (mIsDuplicate && mDuplicateQueue.checkDuplicate(log))         {
            DLog.i(TAG, "duplicateFilter : " + data.toString());
            return true;
        }

        if(data != null && data.containsKey(Nelo2Constants.NELO_FIELD_DMPDATA)) {
        		SessionManager.refreshSession();
        }

        return false;
    }

    synchronized String getBulks() {
        List<HashMap> list = new ArrayList<HashMap>();
        JSONArray jArray = null;
        try {
            // poll first, so a sender that was asked to stop still drains what is queued; take
            // waits only when the queue is empty.
            NeloEvent event = mLogQueue.poll();
            if (event == null) {
                event = mLogQueue.take();
            }
            if (!filter(event)) {
                // lncBulkIndex is the event's position in the drain order. Dropped events leave
                // gaps: if the second polled event is filtered out, the kept indices read 0, 2, 3.
                event.put("lncBulkIndex", String.valueOf(0));
                list.add(event.getData());
            }

            // Size is taken once after the first event. Example: 350 waiting gives 200 more polled
            // now, and the other 150 wait for the next call.
            int size = getSize();

            // at most 200 more events per bulk
            if (size >= 200) {
                size = 200;
            }

            for (int i = 0; i < size; i++) {
                event = mLogQueue.poll();
                if (!filter(event)) {
                    event.put("lncBulkIndex", String.valueOf(i + 1));
                    list.add(event.getData());
                }
            }

            jArray = new JSONArray(list);

        } catch (InterruptedException e) {
            // Interrupted while waiting on an empty queue: keeps the stop request for the sender's
            // loop and returns an empty bulk.
            Thread.currentThread().interrupt();
            jArray = new JSONArray(list);
        }
        if (jArray == null) {
            return null;
        }

        // When every event was filtered out the result is "[]", which LogSendThread skips by its
        // length of 2.
        return String.valueOf(jArray);
    }
}
