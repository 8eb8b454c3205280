/*
 * Responds to connectivity broadcasts by having initialised log instances check for stored logs to
 * send once a network is up. It reads the active network, and when one is connected or connecting
 * it walks NeloLog's instance map. For each instance that passes NetworkUtil.checkNeloCanSendLog
 * with its send mode, it starts the file handler's asynchronous check of existing logs.
 */
package com.nhncorp.nelo2.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nhncorp.nelo2.android.FileHandler;
import com.nhncorp.nelo2.android.NeloLog;
import com.nhncorp.nelo2.android.NeloLogInstance;

import java.util.Map;

public class NetworkStatusReceiver extends BroadcastReceiver {

    private static final String TAG = "[NELO2]";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean debug = NeloLog.getDebug();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which the check below treats as not connected.
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

        String action = intent.getAction();
        if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (ni != null && ni.isConnectedOrConnecting()) {
                try {
                    LogUtil.printDebugLog(debug, TAG, "Network " + ni.getTypeName() + " connected");
                    for (Map.Entry<String, NeloLogInstance> entry : NeloLog.getInstanceList().entrySet()) {
                        String instanceName = entry.getKey();
                        NeloLogInstance neloLogInstance = entry.getValue();
                        if (neloLogInstance != null && neloLogInstance.isInit()) {
                            FileHandler fileHandler = neloLogInstance.getFileHandler();
                            if ( NetworkUtil.checkNeloCanSendLog(context, neloLogInstance.getNeloSendMode() ) ) {
                                fileHandler.checkExistingLogAsync();
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.printDebugLog(debug, TAG, "Network check error occur : " + e.toString() + " / message : " + e.getMessage());
                }
            }
        }
    }

}
