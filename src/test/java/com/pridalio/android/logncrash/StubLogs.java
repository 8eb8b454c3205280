package com.pridalio.android.logncrash;

import org.json.JSONObject;

import stubs.CollectorStub;

/**
 * Waits for logs at the stub collector.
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
        for (String text : stub.getLogs()) {
            JSONObject log = new JSONObject(text);
            if (value.equals(log.optString(field, null))) {
                return log;
            }
        }
        return null;
    }
}
