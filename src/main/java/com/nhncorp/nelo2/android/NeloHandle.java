/*
 * Process-wide singleton that keeps the SDK's shared state: application and context, collector
 * address and port, runtime flags, and two string maps of data fields and custom fields. Other
 * classes read and write its package-private fields directly. Events start from getHandleData(),
 * which merges both maps into a new one.
 */
package com.nhncorp.nelo2.android;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class NeloHandle {

    /**
     * Holder class: INSTANCE is created on the first getInstance() call, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    static private class Singleton {
        private static final NeloHandle INSTANCE = new NeloHandle();
    }

    static NeloHandle getInstance() {
        return Singleton.INSTANCE;
    }

    Application mApplication;
    Context mContext;
    String mReportServer;
    /**
     * -1 marks a port that has not been set.
     */
    int mReportPort = -1;

    int mLogSendState;
    boolean mIsUnity;
    boolean mActivityLifecycle;
    boolean mIsConsoleSetting;
    boolean mEnableHost = true;

    boolean mIsStartSendThread = false;
    boolean mSendThreadLock;

    private HashMap<String, String> mDataFields = new HashMap<>();
    private HashMap<String, String> mCustomFields = new HashMap<>();

    public void setApplication(Application application) {
        mApplication = application;
    }
    public void setContext(Context context) {
        mContext = context;
    }

    private NeloHandle() {
        mIsConsoleSetting = false;
        mActivityLifecycle = false;
    }

    /**
     * Custom fields are copied after data fields, so a custom field with the same key wins.
     */
    HashMap<String, String> getHandleData() {
        HashMap<String, String> handleData = new HashMap<>();

        for (String key : mDataFields.keySet())
            handleData.put(key, mDataFields.get(key));
        for (String key : mCustomFields.keySet())
            handleData.put(key, mCustomFields.get(key));

        return handleData;
    }

    String getDataFields(String k) {
        if (TextUtils.isEmpty(k)) {
            return null;
        }
        // String.valueOf turns a missing key into the four-letter text "null" rather than a null
        // reference.
        return String.valueOf(mDataFields.get(k));
    }

    void putDataFields(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // An empty value is stored as UNKNOWN, so the key stays present in every event.
        if (TextUtils.isEmpty(value)) {
            value = Nelo2Constants.UNKNOWN;
            mDataFields.put(key, value);
            return;
        }
        mDataFields.put(key, value);
    }

    void removeDataFields(String key) {
        if (mDataFields.containsKey(key)) {
            mDataFields.remove(key);
        }
    }

    /**
     * Empty keys or values are dropped; key-format and reserved-name checks happen earlier in
     * NeloLog.checkCustomMessageKey().
     */
    void putCustomFields(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        mCustomFields.put(key, value);
    }

    void removeCustomFields(String key) {
        if (mCustomFields.containsKey(key))
            mCustomFields.remove(key);
    }

    void removeAllCustomFields() {
        mCustomFields.clear();
    }
}
