/*
 * Sends one HttpRequest over HttpURLConnection and reads the whole answer into a response object
 * of the caller's chosen class. It applies the method, timeouts and headers, and writes the body
 * as UTF-8 when one is given. It then reads the status, and reads the body from the normal or the
 * error stream. The finally block disconnects the connection whether the call returns or throws.
 */
package com.nhncorp.nelo2.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Performs an HttpRequest with HttpURLConnection.
 */
public class HttpClient {

    /**
     * Returns a new responseClass filled with the status code, message and body; an error status
     * is returned like any other, with the error body.
     */
    public static <T extends HttpResponse> T execute(HttpRequest request, Class<T> responseClass)
            throws IOException, InstantiationException, IllegalAccessException {
        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setConnectTimeout(request.getConnectTimeout());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            if (request.getBody() != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.getBody().getBytes("UTF-8"));
                out.close();
            }

            int code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, because getInputStream
            // throws for them. getErrorStream can return null, and then the body is an empty
            // string.
            InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                in.close();
            }

            // newInstance needs an accessible no-argument constructor on responseClass. Without
            // one, InstantiationException or IllegalAccessException reaches the caller, after the
            // body has already been read.
            T response = responseClass.newInstance();
            response.setCode(code);
            response.setMessage(connection.getResponseMessage());
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            response.setBody(body.toString("UTF-8"));
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
