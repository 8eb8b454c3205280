/*
 * Chainable setters for a response's status code, message and body.
 */
package com.nhncorp.nelo2.android.http;

public interface HttpResponse {
    HttpResponse setCode(int code);
    HttpResponse setMessage(String message);
    HttpResponse setBody(String body);
}
