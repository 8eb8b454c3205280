/*
 * Method-name strings returned by the request classes' getMethod.
 */
package com.nhncorp.nelo2.android.http;

public final class HttpMethod {
    private HttpMethod() {
    }

    public static final String GET = "GET";
    public static final String POST = "POST";
}
