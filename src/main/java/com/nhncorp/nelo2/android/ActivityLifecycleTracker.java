/*
 * Fans the application's activity lifecycle events out to every callback in a shared static list.
 * startTracking registers one platform callback with the Application. Each of its events, except
 * the saved-state one, loops over the list, calls the matching method and drops any Bundle
 * argument. Callbacks added before or after tracking starts are both reached, because the list is
 * read anew at each event. Calling startTracking twice registers a second forwarder, and each
 * callback would then get every event twice.
 */
package com.nhncorp.nelo2.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards the application's activity lifecycle events to the registered callbacks.
 */
class ActivityLifecycleTracker {
    /**
     * CopyOnWriteArrayList lets callbacks be registered while an event loop is iterating. Each
     * loop sees the list as it was when the loop began, and no ConcurrentModificationException
     * arises.
     */
    private static final List<ActivityLifecycleCallbacks> sCallbacks = new CopyOnWriteArrayList<>();

    /**
     * The library's own callback shape: it has the same events as the platform's, but no Bundle
     * arguments and no saved-state event.
     */
    interface ActivityLifecycleCallbacks {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    static void startTracking(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                for (ActivityLifecycleCallbacks callback : sCallbacks) {
                    callback.onActivityCreated(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                for (ActivityLifecycleCallbacks callback : sCallbacks) {
                    callback.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                for (ActivityLifecycleCallbacks callback : sCallbacks) {
                    callback.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (ActivityLifecycleCallbacks callback : sCallbacks) {
                    callback.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (ActivityLifecycleCallbacks callback : sCallbacks) {
                    callback.onActivityStopped(activity);
                }
            }

            // Saved-state events are not forwarded, since the narrower interface has no method for
            // them.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (ActivityLifecycleCallbacks callback : sCallbacks) {
                    callback.onActivityDestroyed(activity);
                }
            }
        });
    }

    /**
     * Duplicates are not checked, so a callback added twice is called twice for each event.
     */
    static void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        sCallbacks.add(callback);
    }
}
