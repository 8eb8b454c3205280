/*
 * Fetches the project's remote log settings once on a background thread and falls back to values
 * saved in preferences when that fails. The constructor builds the settings URL from the server
 * zone and the project-name data field, so NeloHandle's context and fields must be set before it
 * runs. run() does a GET and, on HTTP 200, parses the result into the static SettingObject fields,
 * saves most of them to preferences and may start the network-insight thread. Whatever the
 * outcome, it then marks console setting as done, starts the send thread and interrupts itself, so
 * the loop body runs only once.
 */
package com.nhncorp.nelo2.android;

import android.text.TextUtils;

import com.nhncorp.nelo2.android.http.DefaultHttpGetRequest;
import com.nhncorp.nelo2.android.http.DefaultHttpResponse;
import com.nhncorp.nelo2.android.http.HttpClient;
import com.nhncorp.nelo2.android.http.HttpRequest;
import com.nhncorp.nelo2.android.util.DLog;
import com.nhncorp.nelo2.android.util.PreferenceUtil;
import com.pridalio.android.logncrash.ServerZone;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeloConsoleThread extends Thread {
    private final String TAG = NeloConsoleThread.class.getName();
    /**
     * Preference keys that run() writes and getLocalSetting() reads back; renaming one leaves the
     * values saved under the old key unreachable.
     */
    private static final String API_VERSION = "console-api-version";
    private static final String NORMAL = "console-normal";
    private static final String CRASH = "console-crash";
    private static final String URLS = "console-urls";

    private final String mURL;

    NeloConsoleThread() {
        final String ALPHA_SETTING = "https://alpha-setting-logncrash.cloud.pridalio.com/v2/";
        final String REAL_SETTING = "https://setting-logncrash.cloud.pridalio.com/v2/";

        String projectKey = NeloHandle.getInstance().getDataFields(Nelo2Constants.NELO_FIELD_PROJECT_NAME);

        // getServerZone() returns REAL when no zone was set, so only an explicit non-REAL zone
        // selects the alpha host; for a project key "demo" the URL is the chosen base plus
        // "demo/logsconf".
        if (NeloLog.getServerZone().equals(ServerZone.REAL)) {
            mURL = REAL_SETTING + projectKey + "/logsconf";
        } else {
            mURL = ALPHA_SETTING + projectKey + "/logsconf";
        }

        DLog.i(TAG, "Console URL : " + mURL);
    }

    @Override
    public void run() {
        DLog.i(TAG, "NeloConsoleThread is run");
        // The interrupt set by cancel() at the end of the body ends this loop after a single pass.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                DLog.i(TAG, "DefaultHttpGetRequest : " + mURL);

                // A malformed URL throws MalformedURLException, an IOException, which the outer
                // catch turns into a local-settings fallback.
                HttpRequest request = new DefaultHttpGetRequest(new URL(mURL));
                DefaultHttpResponse response = HttpClient.execute(request, DefaultHttpResponse.class);

                DLog.i(TAG, "------------------------------------------");
                DLog.i(TAG, "send URL : " + mURL);
                DLog.i(TAG, "response code : " + response.getCode());
                DLog.i(TAG, "response messgae : " + response.getMessage());
                DLog.i(TAG, "response body : " + response.getBody());
                DLog.i(TAG, "------------------------------------------");

                // Only 200 counts as success; any other code, such as 404 or 500, loads the saved
                // settings instead.
                if (response.getCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject output = new JSONObject(response.getBody());

                        // A missing "result", "log", "crash" or "networkinsights" key throws here
                        // and lands in the inner catch; fields already assigned keep their new
                        // values until getLocalSetting() overwrites them.
                        SettingObject.mApiVersion = output.getJSONObject("result").getString("api-version");
                        SettingObject.mLogStatus = output.getJSONObject("result").getJSONObject("log").getBoolean("enable");
                        SettingObject.mCrashStatus = output.getJSONObject("result").getJSONObject("crash").getBoolean("enable");
                        SettingObject.mNetworkInsightsStatus = output.getJSONObject("result").getJSONObject("networkinsights").getBoolean("enable");

                        // mNetworkInsightsStatus is not saved, so getLocalSetting() cannot restore
                        // it and leaves whatever value it held.
                        PreferenceUtil.putStringToPreference(NeloHandle.getInstance().mContext, API_VERSION, SettingObject.mApiVersion);
                        PreferenceUtil.putStringToPreference(NeloHandle.getInstance().mContext, NORMAL, String.valueOf(SettingObject.mLogStatus));
                        PreferenceUtil.putStringToPreference(NeloHandle.getInstance().mContext, CRASH, String.valueOf(SettingObject.mCrashStatus));


                        try {
                            // "urls" is read as a string and parsed as a JSON array; if that
                            // fails, only a stack trace is printed and mPerformanceUrlList keeps
                            // its previous value.
                            SettingObject.mPerformanceUrlList = new JSONArray(output.getJSONObject("result").getJSONObject("networkinsights").getString("urls"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The network-insight thread starts whenever a list is present, whether it
                        // was just parsed or left from earlier.
                        if (SettingObject.mPerformanceUrlList != null) {
                            PreferenceUtil.putStringToPreference(NeloHandle.getInstance().mContext, URLS, SettingObject.mPerformanceUrlList.toString());
                            InternalNeloLog.getInstance().createNetworkInsightThread();
                        }

                        SettingObject.printDebug(TAG);
                    } catch (Exception e) {
                        // json 파싱 실패 시 Local에 저장되어있는 데이터로 설정한다.
                        DLog.i(TAG, "json parsing failed : " + e.getMessage());
                        // Parse failures use the same fallback as a non-200 response.
                        getLocalSetting();
                    }

                } else {
                    DLog.i(TAG, "settings api server conntion failed");
                    getLocalSetting();
                }

                DLog.i(TAG, "NeloConsoleThread finish");

            } catch (IllegalAccessException | IOException | InstantiationException | JSONException e) {
                // Request and transport errors also fall back to the saved settings, so
                // SettingObject is filled on every path before the send thread starts.
                e.printStackTrace();

                // ApiVersion, Url을 통신을 통해서 가져오지 못할 수 있기 때문에 기존의 데이터를 사용한다.
                getLocalSetting();
                DLog.i(TAG, "error : " + e.getMessage());
            }

            // Set on every path, after SettingObject holds either fresh or saved values, and
            // before the send thread is started.
            NeloHandle.getInstance().mIsConsoleSetting = true;
            InternalNeloLog.getInstance().startSendThread();
            cancel();
        }
    }

    /**
     * Interrupts this thread object; because run() executes on it, the isInterrupted() check at
     * the top of the loop sees the flag.
     */
    private void cancel() {
        interrupt();
    }

    /**
     * Restores the API version, log and crash flags and the URL list from preferences;
     * mNetworkInsightsStatus is not touched.
     */
    private void getLocalSetting() {
        SettingObject.mApiVersion = PreferenceUtil.getStringFromPreference(NeloHandle.getInstance().mContext, API_VERSION);
        SettingObject.mLogStatus = stringToBoolean(PreferenceUtil.getStringFromPreference(NeloHandle.getInstance().mContext, NORMAL));
        SettingObject.mCrashStatus = stringToBoolean(PreferenceUtil.getStringFromPreference(NeloHandle.getInstance().mContext, CRASH));

        try {
            // A missing or non-array saved string throws, and the list becomes null so no
            // network-insight work is done.
            SettingObject.mPerformanceUrlList = new JSONArray(PreferenceUtil.getStringFromPreference(NeloHandle.getInstance().mContext, URLS));
        } catch (Exception e) {
            SettingObject.mPerformanceUrlList = null;
        }

        // 통신을 처음할 때
        if (SettingObject.mApiVersion == null) {
            // Without a saved API version, normal and crash logging both default to enabled.
            SettingObject.mLogStatus = true;
            SettingObject.mCrashStatus = true;
        }
        SettingObject.printDebug(TAG);
    }

    /**
     * Empty input gives false; "TRUE" or "true" gives true; any other text, such as "yes" or "1",
     * gives false.
     */
    private boolean stringToBoolean(String str) {
        if(TextUtils.isEmpty(str)) {
            return false;
        }

        if(str.equalsIgnoreCase("true") || str.equalsIgnoreCase("false")) {
            return Boolean.valueOf(str);
        }
        return false;
    }
}
