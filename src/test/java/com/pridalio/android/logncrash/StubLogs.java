package com.pridalio.android.logncrash;

import org.json.JSONArray;
import org.json.JSONObject;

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
            JSONObject log = new JSONObject(text);
            if (value.equals(log.optString(field, null))) {
                logs.add(log);
            }
        }
        return logs;
    }

    static String settings(boolean logEnable, boolean crashEnable, String... urls) {
        return "{\"result\":{\"api-version\":\"v1\",\"log\":{\"enable\":" + logEnable + "},\"crash\":{\"enable\":"
                + crashEnable + "},\"networkinsights\":{\"enable\":true,\"urls\":"
                + new JSONArray(Arrays.asList(urls)) + "}}}";
    }
}
