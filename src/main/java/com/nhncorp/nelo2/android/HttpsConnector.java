package com.nhncorp.nelo2.android;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.nhncorp.nelo2.android.exception.Nelo2Exception;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpsConnector implements Nelo2Connector {

    /**
     * Logs at info level only when the public show_debug flag is set. printDebugConsole follows
     * the private debug field instead, so the two switches are independent.
     */
    public void DebugLog(String tag, String msg){
        if(show_debug) {
            Log.i(tag, msg);
        }
    }

    private boolean debug = false;
    private final String requestHost;
    private static final String TAG = "LOGNCRASH";

    /**
     * Set to true only by the close task's compareAndSet. close reads it so that a connector
     * already disposed by that task schedules no new task.
     */
    AtomicBoolean closed = new AtomicBoolean(false);
    private Timer timer = null;
    private TimerTask closer = null;

    public boolean show_debug = false;
    /**
     * Delay in milliseconds between close and the timed dispose: 10000 is 10 seconds.
     */
    private int waitClosedTime = 10000;

    // https 변수들
    HttpsURLConnection httpsURLConnection = null;
    /**
     * Above API 8 only one of these two connection fields is filled for a send, and the next send
     * replaces it. androidHttpClient is used at API 8 and below and is kept until dispose.
     */
    HttpURLConnection httpURLConnection = null;
    AndroidHttpClient androidHttpClient = null;

    @Override
    public void sendMessage(String body) throws Nelo2Exception {

        // The status code is kept only in this local variable and is not returned to the caller.
        int responseCode = -1;

        // Any Exception from preparing or sending, including a null payload failing in isEmpty, is
        // logged here rather than thrown to the caller.
        try {
                initHttpsClientFactory();
                responseCode = sendMessageByHttps(body);

        } catch (Exception e) {
            Log.e(TAG, "[sendMessage] (" + System.currentTimeMillis() + ") send failed.   Exception : " + e.toString() + " / message : " + e.getMessage()) ;
        }
    }

    /**
     * Accepts null and logs an IOException instead of propagating it, so cleanup in a finally
     * block cannot replace the outcome of the send.
     */
    public void closeQuietly(Closeable closeable){
        try{
         if (closeable != null){
            closeable.close();
         }
        }catch(IOException e){
            Log.e(TAG, "[closeQuietly] " + e);
        }
    }

    /**
     * Saves a failed entry to a file with a retry counter. The entry is changed in place, because
     * writeLog is the same object as log. errorRate is read as a string and incremented: "2"
     * becomes 3 and is stored, while "3" gives 4, which is over the limit, so the field stays "3".
     * A missing or non-numeric value throws, and the field is set to "1".
     */
    public void Json_write(JSONObject log){
        JSONObject writeLog = log;

        String errorRate = "";

        try{
            errorRate = writeLog.getString("errorRate");
            int numInt = Integer.parseInt(errorRate);
            numInt += 1;
            if(numInt <= 3)
                writeLog.put("errorRate", numInt);
        }catch(Exception e){
            try{
                writeLog.put("errorRate", "1");
            }catch(Exception err){
                Log.e(TAG, "[NeloHttp] Json_write log put Exception : " + err.toString());
            }
        }

        // The handler is built from NeloLog's static context and queue and from the current
        // transport's host and project name, so NeloLog must be set up before a failure can be
        // saved. If this step throws, the error is only logged and this method stores nothing.
        try{
            FileHandler fileHandler = new FileHandler(NeloLog.androidContext,
                    NeloLog.getLogQueue(),
                    NeloLog.getInstance().getTransport().getHandle().host,
                    NeloLog.getInstance().getTransport().getHandle().projectName);

            fileHandler.fileWrite(writeLog.toString());
        }catch(Exception e){
            Log.e(TAG, "[NeloHttp] File Write Failed : " + e.toString());
        }
    }

    /**
     * Replaces only the literal scheme, so a URL that is already https, or has no scheme, passes
     * through unchanged.
     */
    private String convertHttpToHttps(String url) {
        return url.replace("http://", "https://");
    }

    /**
     * A null or empty URL is rejected before matching. Otherwise the URL is checked against
     * WEB_URL in its https form.
     */
    private boolean checkUrl(String url) {
      	if(TextUtils.isEmpty(url)) {
            return false;
        } else {
            return Patterns.WEB_URL.matcher(convertHttpToHttps(url)).matches();
        }
    }

    /**
    *
    * @param host request url of the collector
    * @throws Exception
    */
    public HttpsConnector(String host) throws Exception {
        // The host is stored without validation. The timer thread is a daemon, so a pending close
        // task does not keep the process alive.
        this.requestHost = host;

        printDebugConsole("[HttpsConnector] host : "  + host);
        timer = new Timer(true);
        closed.set(false);
    }

    /**
     * Prepares the connection that the next sendMessageByHttps call uses. Above API 8 a new
     * connection is opened on every call. If the host contains neither scheme, nothing is opened
     * and the fields keep their earlier values. Connect and read timeouts are both 5000 ms.
     * Chunked mode with 0 uses the default chunk length.
     */
    private void initHttpsClientFactory() {

        // This SDK split must match the ones in sendMessageByHttps, isValid and dispose, because
        // each of those reads only the client built on the matching side here.
        if(android.os.Build.VERSION.SDK_INT > 8){
          try{
            URL httpsUrl = new URL(requestHost);

            if(requestHost.contains("http://")){
                httpURLConnection = (HttpURLConnection)httpsUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setChunkedStreamingMode(0);
                httpURLConnection.setRequestProperty("Accept", "application/json");
                httpURLConnection.setRequestProperty("Content-type", "application/json");
            }else if(requestHost.contains("https://")){
                httpsURLConnection = (HttpsURLConnection)httpsUrl.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setConnectTimeout(5000);
                httpsURLConnection.setReadTimeout(5000);
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setChunkedStreamingMode(0);
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                httpsURLConnection.setRequestProperty("Content-type", "application/json");
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "[initHttpsClientFactory] MalformedURLException occur : " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "[initHttpsClientFactory] IOException occur : " + e.getMessage());
        }
      }else{
        try {
            // The legacy client is created once and reused until dispose closes it and sets the
            // field to null.
            if(androidHttpClient == null) {
               androidHttpClient = AndroidHttpClient.newInstance("Android");
               // configure
               HttpParams params = androidHttpClient.getParams();
               HttpConnectionParams.setConnectionTimeout(params, 5000);
               HttpConnectionParams.setSoTimeout(params, 5000);
            }

        } catch(Exception e){
            Log.e(TAG, "[initHttpsClientFactory] Exception occur : " + e.getMessage());
        }
      } // end if http check
    }

    private static void trustAllHosts() {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[] {};
            }
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException { }
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException { }
        } };

        // Install the all-trusting trust manager
        try {
             SSLContext sc = SSLContext.getInstance("TLS");
             sc.init(null, trustAllCerts, new java.security.SecureRandom());
             HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
             e.printStackTrace();
         }
    }

    /**
     * Flattens an event's fixed properties, then its extra fields, into one string map. An extra
     * field with the same key as a fixed one overwrites it. On any exception the map is cleared
     * and "{}" is returned.
     */
    private String thriftEventToJSONString(NeloEvent evt) {
        HashMap<String, String> params = new HashMap<String, String>();
        JSONObject holder = null;

        try {
            params.put("projectName", evt.getProjectName());
            params.put("projectVersion", evt.getProjectVersion());
            params.put("sendTime", String.valueOf(evt.getSendTime()));
            params.put("body", evt.getBody());
            params.put("host", evt.getHost());
            params.put("logSource", evt.getLogSource());
            params.put("logType", evt.getLogType());

            for (Map.Entry<String, String> entry : evt.getFields().entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }

            holder = new JSONObject(params);
        } catch (Exception e) {
            Log.e(TAG, "[thriftEventToJSONString] error occur : " + e.getMessage());
            params.clear();

            holder = new JSONObject(params);
        }

        return holder.toString();
    }

    @SuppressWarnings("deprecation")
    private int sendMessageByHttps(String jsonPayload) {
        if(jsonPayload.isEmpty()) {
            return 0;
        }
        int result = 0;
        String response = null;

        // json array
        JSONArray req = null;
        try {
           req = new JSONArray(jsonPayload);
        } catch(Exception e) {
           Log.e(TAG, "sendMessageByHttps : " + e.toString());
           return -1;
        }

        if(android.os.Build.VERSION.SDK_INT <= 8) {
           try {
               // Uses the client built by initHttpsClientFactory. If that client was never
               // created, execute fails and the catch below only prints the stack trace, leaving
               // result at 0.
               HttpPost httpPost = new HttpPost(requestHost);
               StringEntity se = new StringEntity(jsonPayload, "UTF-8");

               httpPost.setEntity(se);
               httpPost.setHeader("Accept", "application/json");
               httpPost.setHeader("Content-type", "application/json");

               HttpResponse res = androidHttpClient.execute(httpPost);
               result = res.getStatusLine().getStatusCode();
               // As on the URLConnection paths, only a 200 response body is read for the results.
               if(result == 200) {
                   response = EntityUtils.toString(res.getEntity(), "UTF-8");
               } else {
                   res.getEntity().consumeContent();
               }

           } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
           } catch (IOException e) {
                e.printStackTrace();
           } catch (Exception e) {
                e.printStackTrace();
           }
        } else {

            OutputStream outputStream = null;
            OutputStreamWriter outputStreamWriter = null;
            BufferedWriter bufferedWriter = null;
            OutputStream bos = null;
            InputStream bis = null;
            ByteArrayOutputStream baos = null;

            try {
                if(requestHost.contains("http://")){

                    outputStream = httpURLConnection.getOutputStream();
                    outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
                    bufferedWriter = new BufferedWriter(outputStreamWriter);

                    bufferedWriter.write(jsonPayload);
                    bufferedWriter.flush();

                    // The writers are closed before connect and getResponseCode, which completes
                    // the chunked request body so that the response can be read. The finally block
                    // closes them again through closeQuietly.
                    bufferedWriter.close();
                    outputStreamWriter.close();
                    outputStream.close();

                    httpURLConnection.connect();
                    result = httpURLConnection.getResponseCode();

                    if(result == 200){
                        bis = httpURLConnection.getInputStream();

                        baos = new ByteArrayOutputStream();

                        byte[] byteBuffer = new byte[1024];
                        byte[] byteData = null;
                        int nLength = 0;

                        // Copies the body in 1024-byte chunks until end of stream. new String then
                        // decodes it with the platform default charset.
                        while((nLength = bis.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                            baos.write(byteBuffer, 0, nLength);
                        }

                        byteData = baos.toByteArray();
                        response = new String(byteData);
                        Log.i(TAG, "http response : " + response);
                    }

                }else if(requestHost.contains("https://")){

                    outputStream = httpsURLConnection.getOutputStream();
                    outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
                    bufferedWriter = new BufferedWriter(outputStreamWriter);

                    bufferedWriter.write(jsonPayload);
                    bufferedWriter.flush();

                    bufferedWriter.close();
                    outputStreamWriter.close();
                    outputStream.close();

                    httpsURLConnection.connect();
                    result = httpsURLConnection.getResponseCode();

                    if(result == 200){
                        bis = httpsURLConnection.getInputStream();

                        baos = new ByteArrayOutputStream();

                        byte[] byteBuffer = new byte[1024];
                        byte[] byteData = null;
                        int nLength = 0;

                        while((nLength = bis.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                            baos.write(byteBuffer, 0, nLength);
                        }

                        byteData = baos.toByteArray();
                        response= new String(byteData);

                    }
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "[initHttpsClientFactory] MalformedURLException occur : " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "[initHttpsClientFactory] IOException occur : " + e.getMessage());
            }finally {
                closeQuietly(bufferedWriter);
                closeQuietly(outputStream);
                closeQuietly(outputStreamWriter);

                if(requestHost.contains("http://")) {
                    httpURLConnection.disconnect();
                }else if(requestHost.contains("https://")){
                    httpsURLConnection.disconnect();
                }
          }
        }
        // Each failed entry is passed to Json_write, except entries whose logType is
        // NETWORKINSIGHTS. A missing logType counts as "" and is saved.
        try{
            // With no response, every entry is treated as failed.
            if(response == null) {
                for(int j = 0; j <req.length(); j++){
                    JSONObject log = req.getJSONObject(j);
                    String logType = "";
                    try{
                        logType = log.getString("logType");
                    }catch(Exception e){
                    }

                    // unity exception handling callback
                    String dmpData = "";
                    String unity = "";

                    try{
                        unity = log.getString("Unity");
                        dmpData = log.getString("DmpData");
                    }catch(Exception e){
                    }

                    if(unity != null && unity.isEmpty() == false){
                        if(dmpData != null && dmpData.isEmpty() == false){
                            UnityPlayer.UnitySendMessage ("LogNCrashManager", "PluginCallback", "isCrash");
                        }
                    }

                    if(!logType.equals("NETWORKINSIGHTS")) Json_write(log);
                }
                return result;
            }

            // The expected response shape is body.data.resultList, with one object holding an
            // isSuccessful boolean per request entry. For example, 3 entries answered
            // [true,false,true] save only the second entry. A missing key, or a resultList longer
            // than the request, throws into the catch below. Entries already handled stay handled.
            JSONObject jsonResponse = new JSONObject(response);
            JSONArray resultList = jsonResponse.getJSONObject("body").getJSONObject("data").getJSONArray("resultList");
            int jsonSize = resultList.length();

            for(int i = 0; i < jsonSize; i++){
                boolean isSuccessful = resultList.getJSONObject(i).getBoolean("isSuccessful");
                JSONObject log = req.getJSONObject(i);

                // unity exception handling callback
                String dmpData = "";
                String unity = "";

                try{
                    unity = log.getString("Unity");
                    dmpData = log.getString("DmpData");
                }catch(Exception e){
                }

                if(unity != null && unity.isEmpty() == false){
                    if(dmpData != null && dmpData.isEmpty() == false){
                        UnityPlayer.UnitySendMessage ("LogNCrashManager", "PluginCallback", "isCrash");
                    }
                }

                if(isSuccessful == false) {
                      String logType = "";
                      try{
                          logType = log.getString("logType");
                      }catch(Exception e){
                      }

                      if(!logType.equals("NETWORKINSIGHTS")) Json_write(log);
                }
            }
        }catch(Exception e) {
          Log.e(TAG, "JSONObject : " + e.toString());
        }

       return result;
    }

    /**
     * Reports whether the client for the current SDK level exists. Above API 8 it checks only that
     * initHttpsClientFactory has created a connection object, not whether that connection is
     * connected.
     */
    @Override
    public boolean isValid() {
        if(android.os.Build.VERSION.SDK_INT <= 8) {
           if(androidHttpClient != null) {
               return true;
           }
        }else {
           if(httpsURLConnection != null || httpURLConnection != null) {
               return true;
           }
        }
        return false;
    }

    /**
     * Releases the client used at this SDK level and cancels the timer, which also drops a close
     * task that has not yet run. Once the timer is null, close only logs "already Closed".
     */
    @Override
    public synchronized void dispose() {
        if(android.os.Build.VERSION.SDK_INT > 8){
            if(httpsURLConnection != null)
                httpsURLConnection.disconnect();
            if(httpURLConnection != null)
                httpURLConnection.disconnect();
        } else if(androidHttpClient != null) {
            androidHttpClient.close();
            androidHttpClient = null;
        }

        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public synchronized boolean isOpen() {
        return isValid();
    }

    /**
     * Defers dispose by waitClosedTime. A second close before the task runs cancels the pending
     * task and starts a new delay: calls at 0 s and 4 s dispose at 14 s. If scheduling throws, for
     * example on a cancelled timer, dispose runs at once.
     */
    @Override
    public synchronized void close() {
        try {
            if((closed.get() == false) && (timer != null)) {
                printDebugConsole("[HttpsConnector] close (" +System.currentTimeMillis() + ") called close");
                  if(closer != null) {
                      closer.cancel();
                      closer = null;
                  }

                  closer = new TimerTask() {
                      @Override
                      public void run() {
                          try {
                              if (closed.compareAndSet(false, true)) {
                                    printDebugConsole("[HttpsConnector] TimerTask run : dispose()");
                                    dispose();
                              }
                          } catch(Exception e) {
                              Log.e(TAG, "[HttpsConnector] Close http error occur : " + e.getMessage());
                          }
                      }
                  };

                  timer.schedule(closer, waitClosedTime);
            } else {
                printDebugConsole("[HttpsConnector] close (" + System.currentTimeMillis() + ") called close  : already Closed");
            }
        } catch (Exception e) {
            Log.e(TAG, "[HttpsConnector] close occur error : " + e.toString() + " / " + e.getMessage());
      			Log.e(TAG, "[HttpsConnector] force close transport");
  	    	    dispose();
      	}
    }

    private void printDebugConsole(String message){
    	if(debug) {
            Log.d(TAG, message);
    	}
    }
}
