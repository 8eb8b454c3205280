package com.pridalio.android.logncrash;

import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.CollectorStub;

/**
 * Waits for logs at the stub collector, and writes the settings that the stub settings server
 * answers.
 */
class StubLogs {

    /**
     * The first log received whose field has the given value, waiting up to ten seconds; null when
     * none came.
     */
    static JSONObject await(CollectorStub stub, String field, String value) throws Exception {
        // 100 polls of 100 ms, about ten seconds.
        for (int i = 0; i < 100; i++) {
            JSONObject log = find(stub, field, value);
            if (log != null) {
                return log;
            }
            Thread.sleep(100);
        }
        return null;
    }

    static JSONObject find(CollectorStub stub, String field, String value) throws Exception {
        List<JSONObject> logs = all(stub, field, value);
        return logs.isEmpty() ? null : logs.get(0);
    }

    static List<JSONObject> all(CollectorStub stub, String field, String value) throws Exception {
        List<JSONObject> logs = new ArrayList<>();
        for (String text : stub.getLogs()) {
            // Each received log is the text of one JSON object; text that is not valid JSON makes
            // the call throw.
            JSONObject log = new JSONObject(text);
            // Because of the null default, logs without the field never match. The value is
            // compared as text, so a number such as a status is given as "200".
            if (value.equals(log.optString(field, null))) {
                logs.add(log);
            }
        }
        return logs;
    }

    /**
     * The folder under external storage where the library saves the logs of an app key.
     */
    static File saveFolder(String appKey) {
        // Must match the library's save path; tests that seed or read saved files rely on it.
        return new File(Environment.getExternalStorageDirectory(), "LOGNCRASH_Android/" + appKey);
    }

    /**
     * The text of the first saved file of the app key that holds the given text, waiting up to ten
     * seconds; null when none came.
     */
    static String awaitSaved(String appKey, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            File[] files = saveFolder(appKey).listFiles();
            // listFiles() returns null while the folder does not exist yet.
            for (File file : files == null ? new File[0] : files) {
                String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (saved.contains(text)) {
                    return saved;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    static String settings(boolean logEnable, boolean crashEnable, String... urls) {
        // Always api-version v1 with network insights enabled. With no URLs the array is empty,
        // e.g. settings(false, true) gives "urls":[].
        return "{\"result\":{\"api-version\":\"v1\",\"log\":{\"enable\":" + logEnable + "},\"crash\":{\"enable\":"
                + crashEnable + "},\"networkinsights\":{\"enable\":true,\"urls\":"
                + new JSONArray(Arrays.asList(urls)) + "}}}";
    }
}
