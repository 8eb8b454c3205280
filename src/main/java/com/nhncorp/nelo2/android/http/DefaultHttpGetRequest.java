/*
 * Describes a bodiless GET to a fixed URL for an HttpRequest consumer: the constructor stores the
 * URL and builds a header map holding a JSON Content-Type, and the getters report GET, 5000 for
 * both timeouts, those headers and a null body.
 */
package com.nhncorp.nelo2.android.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DefaultHttpGetRequest implements HttpRequest {
    private final URL mUrl;
    private final Map<String, String> mHeaders;

    private static final int READ_TIMEOUT = 5 * 1000;
    private static final int CONNECT_TIMEOUT = 5 * 1000;

    public DefaultHttpGetRequest(@NonNull final URL url) throws JSONException {
        mUrl = url;
        // A fresh map per request; getHeaders hands out this same instance, so entries a caller
        // adds stay on the request.
        mHeaders = new HashMap<>();
        mHeaders.put("Content-Type", "application/json");
    }

    @NonNull
    @Override
    public URL getUrl() {
        return this.mUrl;
    }

    @NonNull
    @Override
    public String getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public int getReadTimeout() {
        return READ_TIMEOUT;
    }

    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Nullable
    @Override
    public String getBody() {
        return null;
    }
}
