/*
 * Describes a POST of a caller-supplied string body to a fixed URL: the constructor captures the
 * URL and body and sets a JSON Content-Type header, and the HttpRequest getters return them along
 * with POST and 5000 for both timeouts.
 */
package com.nhncorp.nelo2.android.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DefaultHttpPostRequest implements HttpRequest {
    private final URL mUrl;
    private final Map<String, String> mHeaders;
    private final String mBody;

    private static final int READ_TIMEOUT = 5 * 1000;
    private static final int CONNECT_TIMEOUT = 5 * 1000;

    public DefaultHttpPostRequest(@NonNull final URL url, @NonNull final String body) throws JSONException {
        mUrl = url;
        mHeaders = new HashMap<>();
        mHeaders.put("Content-Type", "application/json");
        // The body is kept exactly as given and returned by getBody; nothing here checks that it
        // is JSON.
        mBody = body;
    }

    @NonNull
    @Override
    public URL getUrl() {
        return this.mUrl;
    }

    @NonNull
    @Override
    public String getMethod() {
        return HttpMethod.POST;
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
        return mBody;
    }
}
