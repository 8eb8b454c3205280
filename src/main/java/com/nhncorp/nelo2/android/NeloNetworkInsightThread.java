/*
 * Measures each URL from the remote settings list: for every entry it times a GET request and
 * queues an event carrying latency, HTTP status and log level. A failed request still queues an
 * event, with -1 latency and status, the error message and ERROR level. The URL list and API
 * version come from the static SettingObject fields that NeloConsoleThread fills before starting
 * this work.
 */
package com.nhncorp.nelo2.android;

import android.text.TextUtils;

import com.nhncorp.nelo2.android.http.DefaultHttpGetRequest;
import com.nhncorp.nelo2.android.http.DefaultHttpResponse;
import com.nhncorp.nelo2.android.http.HttpClient;
import com.nhncorp.nelo2.android.http.HttpRequest;
import com.nhncorp.nelo2.android.util.DLog;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;

class NeloNetworkInsightThread extends Thread {

    private final String TAG = NeloNetworkInsightThread.class.getName();

    NeloNetworkInsightThread() {
        // Ensures every event gets a non-empty NIVersion field.
        if (TextUtils.isEmpty(SettingObject.mApiVersion)) {
            SettingObject.mApiVersion = Nelo2Constants.UNKNOWN;
        }
    }

    @Override
    public void run() {
        try {
            // Without a URL list no events are queued.
            if (SettingObject.mPerformanceUrlList == null) {
                return;
            }

            // length() is read from the shared static list on every iteration.
            for (int i = 0; i < SettingObject.mPerformanceUrlList.length(); i++) {
                final String urlString = SettingObject.mPerformanceUrlList.get(i).toString();

                NeloEvent event = new NeloEvent();
                DLog.i(TAG, "Read : " + urlString);
                event.put("Url", urlString);
                event.put(Nelo2Constants.NELO_FIELD_BODY, "NETWORKINSIGHTS LOG");
                event.put(Nelo2Constants.NELO_FIELD_LOG_TYPE, "NETWORKINSIGHTS");
                event.put("NIVersion", SettingObject.mApiVersion);
                // Session ID from the copied handle fields is dropped from these events.
                event.remove(Nelo2Constants.NELO_FIELD_SESSIONID);

                try {
                    URL url = new URL(urlString);

                    // Wall-clock time around the whole request: a start of 1000 ms and an end of
                    // 1250 ms gives "250", cast to int.
                    long start = System.currentTimeMillis();
                    HttpRequest request = new DefaultHttpGetRequest(url);
                    DefaultHttpResponse response = HttpClient.execute(request, DefaultHttpResponse.class);
                    long time = System.currentTimeMillis() - start;

                    event.put("Latency", String.valueOf((int) time));
                    event.put("Status", String.valueOf(response.getCode()));
                    event.put(Nelo2Constants.NELO_FIELD_LOGLEVEL, Nelo2LogLevel.INFO.name());

                } catch (IOException e) {
                    DLog.i(TAG, "Read error: " + e.getMessage());
                    e.printStackTrace();

                    event.put("errorMessage", e.getMessage());
                    event.put("Latency", "-1");
                    event.put("Status", "-1");
                    event.put(Nelo2Constants.NELO_FIELD_LOGLEVEL, Nelo2LogLevel.ERROR.name());
                }

                // getData() stamps the send time before the event is queued.
                DLog.i(TAG, "event : " + event.getData().toString());
                InternalNeloLog.getInstance().getQueue().put(event);

                // 100 ms pause between URLs.
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IllegalAccessException | InstantiationException | JSONException e) {
            e.printStackTrace();
        }
    }
}
