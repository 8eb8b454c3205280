/*
 * Plain holder for the status code, message and body that HttpClient fills through the setters.
 * HttpClient creates it through the implicit no-argument constructor. Each setter returns this,
 * and the fields stay at 0 or null until set.
 */
package com.nhncorp.nelo2.android.http;

public class DefaultHttpResponse implements HttpResponse {
    private int mCode;
    private String mMessage;
    private String mBody;

    @Override
    public HttpResponse setCode(int code) {
        mCode = code;
        return this;
    }

    @Override
    public HttpResponse setMessage(String message) {
        mMessage = message;
        return this;
    }

    @Override
    public HttpResponse setBody(String body) {
        mBody = body;
        return this;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getBody() {
        return mBody;
    }
}
