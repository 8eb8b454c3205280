/*
 * Builds an immutable settings object that ToastLog.initialize(Application, ToastConfiguration)
 * reads to set up the logging library. A caller sets values on the mutable Builder through chained
 * setters, then calls build(), which copies every field into the final fields of a new instance.
 * No setter or build() checks its input, so unset strings stay null and the port stays 0. The
 * getters only return the copied values.
 */
package com.pridalio.android.logncrash;

public class ToastConfiguration {

    /**
     * ToastLog.initialize appends "/v2/log" to this value and parses it as a URL; if it is left
     * null the result is "null/v2/log", which has no protocol, so the parse fails and initialize
     * returns false.
     */
    private final String mCollectorAddr;
    private final int mCollectorPort;
    private final String mProjectKey;
    private final String mProjectVersion;
    private final String mUserId;
    private final String mLogSource;
    private final String mLogType;
    private final String mUnityVersion;
    /**
     * Passed to NeloLog.init in the argument slot that the deprecated initialize overloads fill
     * with their syncStart flag.
     */
    private final boolean mLockSendThread;
    /**
     * Passed as the last NeloLog.init argument; the deprecated initialize overloads always pass
     * false there.
     */
    private final boolean mActivityLifecycle;


    /**
     * Only build() calls this constructor. Because it copies each value, later setter calls on the
     * same Builder do not change a configuration that was already built.
     */
    private ToastConfiguration(Builder builder) {
        mCollectorAddr = builder.mCollectorAddr;
        mCollectorPort = builder.mCollectorPort;
        mProjectKey = builder.mProjectKey;
        mProjectVersion = builder.mProjectVersion;
        mUserId = builder.mUserId;
        mLogSource = builder.mLogSource;
        mLogType = builder.mLogType;
        mUnityVersion = builder.mUnityVersion;
        mLockSendThread = builder.mLockSendThread;
        mActivityLifecycle = builder.mActivityLifecycle;
    }

    public String getProjectKey() {
        return mProjectKey;
    }

    public String getProjectVersion() {
        return mProjectVersion;
    }

    public String getCollectorAddr() {
        return mCollectorAddr;
    }

    public int getCollectorPort() {
        return mCollectorPort;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getLogSource() {
        return mLogSource;
    }

    public String getLogType() {
        return mLogType;
    }

    public String getUnityVersion() {
        return mUnityVersion;
    }

    public boolean getLockSendThread() {
        return mLockSendThread;
    }

    public boolean getActivityLifecycle() {
        return mActivityLifecycle;
    }


    public static class Builder {

        /**
         * The defaults here are null, 0 and false, not the DEFAULT_ constants in ToastLog, so any
         * value the caller does not set reaches NeloLog.init as null, 0 or false.
         */
        private String mCollectorAddr = null;
        private int mCollectorPort = 0;
        private String mProjectKey = null;
        private String mProjectVersion = null;
        private String mUserId = null;
        private String mLogSource = null;
        private String mLogType = null;
        private String mUnityVersion = null;
        private boolean mLockSendThread = false;
        private boolean mActivityLifecycle = false;

        public Builder() {
        }

        /**
         * @param collectorAddr
         *            Collector 주소. 프로토콜 포함.
         * @return Builder
         */
        public Builder setCollectorAddr(String collectorAddr) {
            mCollectorAddr = collectorAddr;
            // Each setter returns this so calls can be chained, and calling one again overwrites
            // the earlier value.
            return this;
        }

        /**
         * @param collectorPort
         *            Collector 포트 (80:http, 443:https)
         * @return Builder
         */
        public Builder setCollectorPort(int collectorPort) {
            mCollectorPort = collectorPort;
            return this;
        }

        /**
         * @param projectKey
         *            LogNCrash App Key
         * @return Builder
         */
        public Builder setProjectKey(String projectKey) {
            mProjectKey = projectKey;
            return this;
        }

        /**
         * @param projectVersion
         *            Log 버전
         * @return Builder
         */
        public Builder setProjectVersion(String projectVersion) {
            mProjectVersion = projectVersion;
            return this;
        }

        /**
         * @param userid
         *            사용자 ID
         * @return Builder
         */
        public Builder setUserId(String userid) {
            mUserId = userid;
            return this;
        }

        /**
         * @param logSource
         *            로그 소스 정보.
         * @return Builder
         */
        public Builder setLogSource(String logSource) {
            mLogSource = logSource;
            return this;
        }

        /**
         * @param logType
         *            로그 유형. 사용자가 로그를 구분하는 경우에
         * @return Builder
         */
        public Builder setLogType(String logType) {
            mLogType = logType;
            return this;
        }

        /**
         * @param unityVersion
         *            유니티 버전.
         * @return Builder
         */
        public Builder setUnityVersion(String unityVersion) {
            mUnityVersion = unityVersion;
            return this;
        }

        /**
         * @param enable
         *            Send Thread 실행 Lock 설정.
         * @return Builder
         */
        public Builder setLockSendThread(boolean enable) {
            mLockSendThread = enable;
            return this;
        }

        /**
         * ActivityLifecycle 설정.
         * @param enable enable Activity Lifecycle 값을 true / false 로 설정합니다.
         * @return Builder
         */
        public Builder setActivityLifecycle(boolean enable) {
            mActivityLifecycle = enable;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new, separate instance holding the
         * builder's values at that moment.
         */
        public ToastConfiguration build() {
            return new ToastConfiguration(this);
        }
    }
}
