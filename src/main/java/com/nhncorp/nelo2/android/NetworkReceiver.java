/*
 * Adapts connectivity broadcasts. The platform onReceive looks up the ConnectivityManager and
 * passes its active network to the abstract one-argument onReceive that subclasses implement.
 */
package com.nhncorp.nelo2.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hands the active network of each connectivity broadcast to onReceive(NetworkInfo).
 */
abstract class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Subclasses get null both when the service is unavailable and when no network is active.
        onReceive(connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo());
    }

    public abstract void onReceive(NetworkInfo networkInfo);
}
