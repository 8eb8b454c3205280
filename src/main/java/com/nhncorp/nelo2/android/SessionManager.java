/*
 * Creates one logging session per process, starting on the first activity start after run()
 * registers the lifecycle callbacks. The first creation makes a session ID, stores it among the
 * handle's data fields, queues a SESSION event and notifies the registered callback. A static
 * counter gates creation: once it is 1, later activity starts do nothing until refreshSession()
 * resets it to 0 and creates a new session.
 */
package com.nhncorp.nelo2.android;

import android.app.Activity;
import android.app.Application;

import com.nhncorp.nelo2.android.util.AndroidUtil;
import com.nhncorp.nelo2.android.util.DLog;

import java.util.concurrent.atomic.AtomicInteger;

public class SessionManager {
    private static final String TAG = SessionManager.class.getName();
    /**
     * 0 means no session exists yet; only refreshSession() resets it.
     */
    private static AtomicInteger sCreatedSessionCount = new AtomicInteger(0);
    private static String mSessionId;
    private static boolean mIsCreated;
    /**
     * Only one callback is held; registering another replaces it.
     */
    private static createSessionCallback mCallback;

    public static int getSessionCount() {
        return sCreatedSessionCount.get();
    }

    public static String getSessionId() {
        return mSessionId;
    }

    public static boolean isCreated() {
        return mIsCreated;
    }

    interface createSessionCallback {
        void onCreateSession();
    }

    static void registerCallback(createSessionCallback callback) {
        mCallback = callback;
    }

    static void createSession() {
        // Once a session exists the count is 1, so every later activity start skips the body.
        int count = sCreatedSessionCount.get();

        if (count == 0) {
            DLog.i(TAG, "createSession");
            mSessionId = AndroidUtil.getSessionID();
            // Stored before the NeloEvent is built so the SESSION event, and every later event,
            // copies the new ID.
            NeloHandle.getInstance().putDataFields(Nelo2Constants.NELO_FIELD_SESSIONID, mSessionId);

            NeloEvent event = new NeloEvent();
            event.put(Nelo2Constants.NELO_FIELD_BODY, "SESSION");
            event.put(Nelo2Constants.NELO_FIELD_LOG_TYPE, Nelo2Constants.LOG_TYPE_SESSION);
            event.put(Nelo2Constants.NELO_FIELD_LOGLEVEL, Nelo2LogLevel.INFO.name());
            InternalNeloLog.getInstance().getQueue().put(event);

            // Incremented only after the event is queued, so a failure while queuing leaves the
            // count at 0 and the next activity start tries again.
            sCreatedSessionCount.incrementAndGet();

            // The callback runs after the session event is already queued.
            if (mCallback != null) {
                mCallback.onCreateSession();
            }

            mIsCreated = true;
            DLog.i(TAG, "createSession finish");
        }
    }

    /**
     * Resetting to 0 makes createSession() issue a new ID and a new SESSION event.
     */
    static void refreshSession() {
        sCreatedSessionCount.set(0);
        createSession();
    }

    static void run(Application application) {
        // A null application means no lifecycle tracking and so no sessions are created.
        if (application == null) {
            return;
        }

        ActivityLifecycleTracker.startTracking(application);

        // After onActivityStarted, perform the createSession process.
        ActivityLifecycleTracker.ActivityLifecycleCallbacks callback = new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity) {
                DLog.i(TAG, "onActivityCreated");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                DLog.i(TAG, "onActivityStarted");
                // Each start calls createSession(), which only acts while the count is 0.
                SessionManager.createSession();
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };

        ActivityLifecycleTracker.registerActivityLifecycleCallbacks(callback);

    }
}
