/*
 * Fetches per-project settings from a settings server: the log, session and crash enable flags
 * plus a network-insights switch and URL list. It saves them as JSON in a file on external storage
 * and falls back to that file, or to all-true flags, when the fetch or parse fails. Callers run
 * initService first, which sets url and creates plist, then get_performance_list, which fills
 * performance_array and plist. Starting the thread then probes each listed URL with a GET and
 * reports status and latency to transport as one JSON array of events. The HTTP helpers share the
 * two connection fields, so the public send path is synchronized on the instance.
 */
package com.nhncorp.nelo2.android;

import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.nhncorp.nelo2.android.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeloNetworkInsight  extends  Thread{
    /**
     * Both paths are built in the constructor: the external storage root, then logncrashAndroid,
     * then the project name, then lnc_settings.data for the file.
     */
    String dirPath = "";
    String filePath = "";
    public static final String SAVEFOLDER = "logncrashAndroid";
    public static final String SAVEFILE = "lnc_settings.data";

    private static final String TAG = "LOGNCRASH";
    public boolean debug = false;
    public boolean logStatus;
    public boolean sessionStatus;
    public boolean crashStatus;
    public boolean networkInSightsStatus;
    public boolean ThreadKill = false;
    public boolean isPerformance;
    public boolean networkInsightReady = false;
    /**
     * Set to the URL count at the start of each measurement run.
     */
    public int MaxCount;
    /**
     * Counts URLs attempted so far, including ones whose request or event failed; initService
     * resets it to zero.
     */
    public int NowCount;
    /**
     * Parsed from the server's "urls" value; run() measures nothing while it is still null.
     */
    public JSONArray performance_array;
    public LogQueue logQueue = null;
    public NeloHandle handle = null;
    public Transport transport=null;
    public String sessionID;
    /**
     * Created by initService and appended to by get_performance_list, so a second fetch without a
     * new initService adds the URLs again.
     */
    private LinkedList<String> plist = null;
    public String url;

    /**
     * Shared by httpSend and httpsSend, which is why every call path into them goes through the
     * synchronized SendMessage.
     */
    HttpsURLConnection httpsURLConnection = null;
    HttpURLConnection httpURLConnection = null;
    NeloNetworkInsight(NeloHandle handle,Transport transport, String sessionID)  {
        this.handle = handle;
        this.transport = transport;
        this.sessionID = sessionID;

        dirPath = Environment.getExternalStorageDirectory() + File.separator + SAVEFOLDER + File.separator + handle.projectName;
        filePath = dirPath + File.separator + SAVEFILE;
        DebugLog(TAG,"NetworkInsight File Path : "+filePath);
    }

    public void DebugLog(String tag, String str) {
        if (debug) {
            Log.i(tag, "[LNC] " + str);
        }
    }

    /**
     * Builds the logsconf URL; only the one literal server compared here gets the extra
     * "/settings" segment. With project "demo", any other base becomes base + "/v2/demo/logsconf".
     */
    public String getSetting(String appServer){
        if(appServer.equals("http://203.0.113.10:10092")) {
            return appServer + "/v2/settings/" + handle.projectName + "/logsconf";
        }
        else {
            return appServer + "/v2/" + handle.projectName + "/logsconf";
        }
    }
    /**
     * Picks the settings server from the configured report server and must run before
     * get_performance_list or saveSettingsAPI, both of which use plist.
     */
    public void initService() {
        if(handle.reportServer.equals("http://203.0.113.20:80/v2/log"))
        {
            url = getSetting("http://203.0.113.10:10092");
        }
        else {
            url = getSetting("https://setting-logncrash.cloud.pridalio.com");
        }
        plist = new LinkedList<String>();
        MaxCount=0;
        NowCount=0;

        DebugLog(TAG,"NetworkInsight url : "+url);
    }

    /**
     * Skips null or empty keys and values, so absent data is left out of the JSON instead of being
     * written as "". A later put for the same key replaces the earlier one.
     */
    public void setField(HashMap<String, String> json, String key, String value) {
        if (json == null)
            return;

        if (key == null || key.isEmpty())
            return;

        if (value == null || value.isEmpty()){
            return;
        }
        json.put(key, value);
    }

    /**
     * Flattens an event plus handle and transport metadata into a JSON object string. Custom
     * fields are copied last, so an event field named like a core key, e.g. "body", replaces it.
     * On any exception the result is "{}".
     */
    public String NeloEventToJSONString(NeloEvent event) {
        HashMap<String, String> json= new HashMap<String, String>();
        JSONObject retVal = null;
        try {
            setField(json, "body", event.body);
            setField(json, "SessionID", event.SessionID);
            setField(json, "logSource", transport.getLogSource());
            setField(json, "logType", event.logType);
            setField(json, "logLevel", event.logLevel);
            setField(json, "projectName",  handle.projectName);
            setField(json, "logVersion", "v2");
            setField(json, "projectVersion", handle.projectVersion);
            String host = NetworkUtil.getCurrentNetworkIPAddress(handle.androidContext);
            setField(json, "host", host);
            setField(json, "NetworkType", NetworkUtil.getCurrentNetwork(handle.androidContext));
            setField(json, "UserID", handle.userId);
            setField(json, "DeviceID", handle.deviceID);
            setField(json, "SdkVersion", "android-sdk-2.6.4");
            setField(json, "DeviceModel", Build.MODEL);
            setField(json, "Platform", "Android " + Build.VERSION.RELEASE);
            setField(json, "CountryCode", transport.getCountryCode());
            setField(json, "Carrier", transport.getCarrier());
            setField(json, "sendTime", String.valueOf(handle.sendTime));

            // Symbol method and crash style are added only for CRASH and HANDLED events.
            if (event.logType != null && (event.logType.equals("CRASH") || event.logType.equals("HANDLED"))) {
                setField(json, "SymMethod", handle.symMethod);
                setField(json, "CrashStyle",handle.crashStyle);
            }

            // Replaces null fields with an empty map on the event itself, so the loop below always
            // has something to iterate.
            if (event.fields == null) {
                event.fields = new HashMap<String, String>();
            }

            for (Map.Entry<String, String> entry : event.fields.entrySet()) {
                setField(json, entry.getKey(), entry.getValue());
            }

            retVal = new JSONObject(json);

        } catch (Exception e) {
            Log.e("LOGNCRASH", "[NeloEventToJSONString] Could not parse malformed JSON : " + e);
            // Drops anything already copied, so no partial object is sent.
            json.clear();
            retVal = new JSONObject(json);
        }
        return retVal.toString();
    }

    /**
     * The thread does nothing unless the fetched settings enabled network insights and supplied a
     * URL list.
     */
    public void run(){//쓰레드가 시작되면 콜백되는 메서드
        if(networkInSightsStatus && performance_array != null) {
            DebugLog(TAG, "[networkInsight] start Thread : performance measurement");
            performance_measurement();
        }
    }


    /**
     * With resType 0 the response body is returned, decoded with the platform default charset. Any
     * other resType returns "<status> <ms>", e.g. "200 153", where the time covers only connect().
     * Any exception yields "-400 10000", so callers can still split it into two tokens.
     */
    public String httpSend(String message,int resType){
        String responseText = "";
        int result=500; // 500 error
        try{
            URL httpsUrl = new URL(message);
        httpURLConnection = (HttpURLConnection) httpsUrl.openConnection();

        if(httpURLConnection != null) {
        httpURLConnection.setRequestMethod("GET");
        // The 10-second connect and read limits match the 10000 ms latency reported on failure.
        httpURLConnection.setConnectTimeout(10 * 1000);
        httpURLConnection.setReadTimeout(10 * 1000);
            long startTime = System.currentTimeMillis();
            httpURLConnection.connect();
            long elapsedTime = System.currentTimeMillis() - startTime;
            result = httpURLConnection.getResponseCode();
            if (resType == 0) {
                InputStream is = null;
                ByteArrayOutputStream baos = null;
                is = httpURLConnection.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024];
                byte[] byteData = null;
                int nLength = 0;
                while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    baos.write(byteBuffer, 0, nLength);
                }
                byteData = baos.toByteArray();
                String response = new String(byteData);
                responseText = response;
            } else {
                String latency = String.valueOf((int) elapsedTime);
                responseText = String.valueOf(httpURLConnection.getResponseCode()) + " " + latency;
            }
        }else
        {
            Log.e(TAG,"[initPerformance] httpURLConnection failed");
        }
        }catch (Exception e) {
            String latency = "10000";
            responseText = String.valueOf(-400) + " " + latency;
            Log.e(TAG,"[initPerformance] MalformedURLException occur : "+e.getMessage());
        }
        // Runs after either branch, so the connection is released even when the try block threw.
        if(httpURLConnection != null)
        {
            httpURLConnection.disconnect();
        }
    return responseText;
    }
    /**
     * Same contract as httpSend with 20-second timeouts. The cast fails for a non-https URL, and
     * the catch turns that into "-400 10000".
     */
    public String httpsSend(String message,int resType){
        String responseText;
        int result=500; // 500 error
        try{
            URL httpsUrl = new URL(message);
            httpsURLConnection = (HttpsURLConnection) httpsUrl.openConnection();

            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setConnectTimeout(20 * 1000);
            httpsURLConnection.setReadTimeout(20 * 1000);

            long startTime = System.currentTimeMillis();
            httpsURLConnection.connect();
            long elapsedTime = System.currentTimeMillis() - startTime;
            result = httpsURLConnection.getResponseCode();

            if (resType == 0) {
                InputStream is = null;
                ByteArrayOutputStream baos = null;
                is = httpsURLConnection.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024];
                byte[] byteData = null;
                int nLength = 0;
                while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    baos.write(byteBuffer, 0, nLength);
                }
                byteData = baos.toByteArray();
                String response = new String(byteData);
                responseText = response;
            } else {
                String latency = String.valueOf((int) elapsedTime);
                result = httpsURLConnection.getResponseCode();
                responseText = Integer.toString(result) + " " + latency;
            }
        }catch (Exception e) {
            String latency = "10000";
            responseText = String.valueOf(-400) + " " + latency;
            Log.e(TAG,"[initPerformance] MalformedURLException occur : "+e.getMessage());
        }
        if(httpsURLConnection != null)
        {
            httpsURLConnection.disconnect();
        }
        return responseText;
    }
    public synchronized String SendMessage(String message,int resType){
        String responseText="";
        if(message.contains("http://"))
        {
            DebugLog(TAG,"[networkInsight] SendMessage use http protocol");
            responseText = httpSend(message,resType);
        }else if(message.contains("https://"))
        {
            DebugLog(TAG,"[networkInsight] SendMessage use https protocol");
            responseText = httpsSend(message,resType);
        }
        DebugLog(TAG,"[networkInsight] SendMessage result : "+responseText);
        return responseText;
    }

    /**
     * The three flags start as true and are overlaid from the saved file when it exists.
     * getBoolean throws on a missing key, so a file holding only logStatus applies that value and
     * leaves the other two true. networkInSightsStatus and urls are not read back here.
     */
    public void setDefaultSetting(){
        DebugLog(TAG,"[networkInsight] setDefaultSetting");
        logStatus = true;
        sessionStatus = true;
        crashStatus = true;
        try {
            File settingsFile = new File(filePath);
            DebugLog(TAG,"[networkInsight] setDefault file path : "+filePath);
            if(settingsFile != null) {
                if (settingsFile.exists()) {
                    DebugLog(TAG, "[networkInsight] setDefault file exists and read file start");
                    String jsonStr = readFile(settingsFile);
                    JSONObject jObj = new JSONObject(jsonStr);
                    logStatus = jObj.getBoolean("logStatus");
                    sessionStatus = jObj.getBoolean("sessionStatus");
                    crashStatus = jObj.getBoolean("crashStatus");
                }
                else
                    DebugLog(TAG,"[networkInsight] setDefault file not exists and set default value");
            }
        } catch (Exception e) {
            DebugLog(TAG,"[networkInsight] setDefault Exception : "+e.toString());
        }
        DebugLog(TAG,"[networkInsight] ====== setDefaultSetting result =====");
        DebugLog(TAG,"[networkInsight] logStatus : "+logStatus);
        DebugLog(TAG,"[networkInsight] sessionStatus : "+sessionStatus);
        DebugLog(TAG,"[networkInsight] crashStatus : "+crashStatus);
    }

    public void saveSettingsAPI(){

        try {
            File dirFile = new File(dirPath);
            if(!dirFile.isDirectory())
            {
                // The project folder may not exist on the first run, and createNewFile needs it.
                dirFile.mkdirs();
            }
            File settingsFile = new File(filePath);

            if (settingsFile != null) {
                if (settingsFile.exists()) {
                    DebugLog(TAG,"[networkInsight] saveSettingsAPI file  exists and delete");
                    settingsFile.delete();
                }
            }

            // The file can still exist here only when delete() failed.
            if (!settingsFile.exists()) {
                DebugLog(TAG,"[networkInsight] saveSettingsAPI file delete and create new file");
                settingsFile.createNewFile();
                if(settingsFile.exists()){
                    DebugLog(TAG,"[networkInsight] saveSettingsAPI create file success");
                    JSONObject settingsJson = new JSONObject();
                    settingsJson.put("logStatus", logStatus);
                    settingsJson.put("sessionStatus", sessionStatus);
                    settingsJson.put("crashStatus", crashStatus);
                    settingsJson.put("networkInSightsStatus", networkInSightsStatus);
                    JSONArray urls = new JSONArray();
                    for (int i = 0; i < plist.size(); i++) {
                        urls.put(plist.get(i));
                    }
                    settingsJson.put("urls", urls);
                    String data = settingsJson.toString();
                    DebugLog(TAG,"[networkInsight] saveSettingsAPI writeFile success");
                    writeFile(settingsFile, data.getBytes());
                    DebugLog(TAG, "NetworkInsight info Save Success!!");
                }
                else
                    DebugLog(TAG,"[networkInsight] saveSettingsAPI create file failed");
            } else {
                // The old file is then loaded back, so the in-memory flags take its values instead
                // of the freshly fetched ones.
                Log.e(TAG,"[networkInsight] delete failed. setDefaultSetting");
                setDefaultSetting();
            }
        } catch (Exception e) {
            Log.e(TAG,"[networkInsight] saveSettingsAPI set Recreate failed : "+e.toString());
        }
    }

    /**
     * Writes only to a file that already exists, which is why saveSettingsAPI creates it first.
     * Returns false when opening or writing throws.
     */
    private boolean writeFile(File file, byte[] fileContent) {
        DebugLog(TAG,"[networkInsight] writeFile");
        FileOutputStream fs = null;
        boolean res = true;

        if (file == null || !file.exists() || fileContent == null) {
            return res;
        }
            DebugLog(TAG,"[networkInsight] write file exists");
            try {

                fs =  new FileOutputStream(file);

                if (fs != null) {
                    String writeString = new String(fileContent);
                    fs.write(fileContent);

                    fs.flush();
                    fs.close();
                    res = true;
                    DebugLog(TAG, "[networkInsight] write success");
                } else {
                    res = false;
                    Log.e(TAG, "FileOutputStream is NULL");
                }
            } catch (Exception e) {
                res = false;
                Log.e(TAG, "[networkInsight] FileOutputStream ERROR : " + e.toString());
            } finally {
                try {
                    if (fs != null) fs.close();
                } catch (Exception ignore) {
                }
            }



        return res;
    }

    /**
     * Reads the whole file into a buffer sized from file.length(). Returns "" for a missing file
     * and null on an I/O error. Either value makes the JSONObject constructor in setDefaultSetting
     * throw inside its try, so the defaults stay in place.
     */
    private String readFile(File file) {
        DebugLog(TAG,"[networkInsight] readFile");
        String result = "";
        FileInputStream fis = null;
        int readcount = 0;
        if (file == null || !file.exists()) {
            DebugLog(TAG,"[networkInsight] read done");
            return result;
        }
            DebugLog(TAG,"[networkInsight] readFile file exists");
            try {
                fis = new FileInputStream(file);
                if (fis == null) {
                    DebugLog(TAG, "[networkInsight] FileInputStream is NULL");
                    return null;
                }
                readcount = (int) file.length();
                byte[] buffer = new byte[readcount];
                fis.read(buffer);
                fis.close();

                result = new String(buffer);
                DebugLog(TAG, "[networkInsight] read success");
            } catch (Exception e) {
                DebugLog(TAG,"[networkInsight] read Exception : "+e.toString());
                return null;
            } finally {
                try {
                    if (fis != null) fis.close();
                } catch (Exception ignore) {
                }
            }


        DebugLog(TAG,"[networkInsight] read done");
        return result;
    }

    /**
     * Fetches the settings body with resType 0. An empty reply falls back to setDefaultSetting. A
     * failed request returns "-400 10000", which is not JSON, so it falls back through the
     * JSONException path. Flags are assigned as they are parsed, so a key missing late in the body
     * leaves networkInSightsStatus as already parsed while setDefaultSetting resets the other
     * three.
     */
    public synchronized void get_performance_list(){
        DebugLog(TAG,"[networkInsight] get_performance_list");
        String settingServerResponse = null;
        settingServerResponse = SendMessage(url,0);

        if (settingServerResponse == null || settingServerResponse.isEmpty()) {
            DebugLog(TAG,"[networkInsight] get_performance_list fail and set Default Setting");
            setDefaultSetting();
            return ;
        }else{
            DebugLog(TAG,"[networkInsight] SettingServerResponse : "+settingServerResponse);

            try {
                DebugLog(TAG,"[networkInsight] start server response json parse");
                JSONObject jObj = new JSONObject(settingServerResponse);
                logStatus = jObj.getJSONObject("result").getJSONObject("log").getBoolean("enable");
                sessionStatus = jObj.getJSONObject("result").getJSONObject("session").getBoolean("enable");
                crashStatus = jObj.getJSONObject("result").getJSONObject("crash").getBoolean("enable");

                networkInSightsStatus = jObj.getJSONObject("result").getJSONObject("networkinsights").getBoolean("enable");
                performance_array =  new JSONArray(jObj.getJSONObject("result").getJSONObject("networkinsights").getString("urls"));

               for (int i = 0; i < performance_array.length(); i++) {
                    try {
                        // An entry that cannot be read is logged and skipped, and the rest are
                        // still queued.
                        plist.offer(performance_array.getString(i));
                    } catch (Exception e) {
                        Log.e(TAG,"[networkInsight] performance_array "+e.getMessage());
                    }
                }
                DebugLog(TAG,"[networkInsight] start saveSettingAPI");
                saveSettingsAPI();

            } catch (JSONException e) {
                DebugLog(TAG,"[networkInsight] server response json parsing failed : "+e.toString());
                setDefaultSetting();
                return ;
            }
        }
        return ;
    }

    /**
     * Probes each queued URL in order, pausing 500 ms first, so 10 URLs take at least 5 seconds.
     * Each "<status> <ms>" reply becomes one NETWORKINSIGHTS event, and the events are joined into
     * a JSON array string. With replies "200 120" and "", only the first produces an event,
     * because "".split(" ") has no index 1, and the result is "[{...}]".
     */
    private synchronized void performance_measurement() {
        DebugLog(TAG,"[networkInsight] performance_measurement");
        MaxCount = plist.size();
        DebugLog(TAG,"[networkInsight] performance size : "+MaxCount);
        String bulkMessage="[";
        for (int i = 0; i < plist.size(); i++) {
            try{
            String url = plist.get(i);
            // Counted before the request, so NowCount tracks attempts rather than successes.
            NowCount += 1;

            SystemClock.sleep(500);
            String res = SendMessage(url,1);
            try {
                NeloEvent event = new NeloEvent("NETWORKINSIGHTS LOG", "INFO", "NETWORKINSIGHTS", handle.logSource, handle,sessionID);
                if (event.fields == null) {
                    event.fields = new HashMap<String, String>();
                }
                event.putCustomMessage("NIVersion", "1.1.0");
                // A failed request still yields an event, with Status "-400" and Latency "10000".
                event.putCustomMessage("Latency", res.split(" ")[1]);
                event.putCustomMessage("Url", url);
                event.putCustomMessage("Status", res.split(" ")[0]);
                DebugLog(TAG, "sysPut url : " + url);
                // The comma goes before every result but the first, so a failed last URL leaves
                // none trailing.
                if(bulkMessage.length() > 1)
                {
                    bulkMessage = bulkMessage+",";
                }
                bulkMessage =bulkMessage+NeloEventToJSONString(event);
            } catch (Exception e) {
                Log.e(TAG,"[networkInsight] performance_measurement error : "+e);
            }
        }catch(Exception e)
            {
            NowCount +=1;
        }
        }
        bulkMessage = bulkMessage+"]";
        // "[]" is 2 bytes, so the array is sent only when at least one event was appended.
        if(bulkMessage.getBytes().length>2)
        {
            transport.sendNetworkInsight(bulkMessage);
        }
    }

}
