/*
 * Describes one request for HttpClient. When headers or body are null, no headers are set and no
 * body is written. Timeouts go straight to HttpURLConnection, which takes milliseconds.
 */
package com.nhncorp.nelo2.android.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;
import java.util.Map;

/**
 * What HttpClient needs to perform one request.
 */
public interface HttpRequest {
    @NonNull
    URL getUrl();

    @NonNull
    String getMethod();

    int getReadTimeout();

    int getConnectTimeout();

    @Nullable
    Map<String, String> getHeaders();

    @Nullable
    String getBody();
}
