package com.pridalio.android.logncrash;

import android.app.Application;

import com.nhncorp.nelo2.android.Nelo2LogLevel;
import com.nhncorp.nelo2.android.NeloLog;
import com.nhncorp.nelo2.android.NeloSendMode;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * <b>Log And Crash</b> 라이브러리를 사용하기 위한 클래스 입니다.
 */
public class ToastLog {

    /**
     * The Constant DEFAULT_HTTP_COLLECTOR_ADDR.
     */
    public static final String DEFAULT_HTTP_COLLECTOR_ADDR = "http://api-logncrash.cloud.pridalio.com";

    /**
     * The Constant DEFAULT_HTTP_COLLECTOR_PORT.
     */
    public static final int DEFAULT_HTTP_COLLECTOR_PORT = 80;

    /**
     * The Constant DEFAULT_HTTPS_COLLECTOR_ADDR.
     */
    public static final String DEFAULT_HTTPS_COLLECTOR_ADDR = "https://api-logncrash.cloud.pridalio.com";

    /**
     * The Constant DEFAULT_HTTPS_COLLECTOR_PORT.
     */
    public static final int DEFAULT_HTTPS_COLLECTOR_PORT = 443;

    /**
     * The Constant DEFAULT_APP_KEY.
     */
    public static final String DEFAULT_APP_KEY = "__app_key__";

    /**
     * The Constant DEFAULT_VERSION.
     */
    public static final String DEFAULT_VERSION = "1.0.0";

    /**
     * The Constant DEFAULT_COLLECTOR_ADDR.
     */
    public static final String DEFAULT_COLLECTOR_ADDR = "http://api-logncrash.cloud.pridalio.com";

    /**
     * The Constant DEFAULT_COLLECTOR_PORT.
     */
    public static final int DEFAULT_COLLECTOR_PORT = 0;

    /**
     * The Constant DEFAULT_LOG_SOURCE.
     */
    public static final String DEFAULT_LOG_SOURCE = "logncrash-logSource";

    /**
     * The Constant DEFAULT_LOG_TYPE.
     */
    public static final String DEFAULT_LOG_TYPE = "logncrash-logType";

    /**
     * The Constant DEFAULT_LOG_URI.
     */
    public static final String DEFAULT_LOG_URI = "/v2/log";

    /**
     * 크래시 발생 시 기본으로 표시될 아이콘의 resource id 입니다.
     */
    public static final int DEFAULT_CRASH_REPORT_ICON = android.R.drawable.ic_dialog_alert;

    /**
     * 기본 크래시 리포트 텍스트 resource id
     */
    public static final int DEFAULT_CRASH_REPORT_TEXT = 0;

    /**
     * 기본 크래시 리포트 제목 resource id
     */
    public static final int DEFAULT_CRASH_REPORT_TITLE = 0;

    /**
     * 라이브러리를 초기화합니다.<BR>
     * 초기화에 성공하기 전까지는 라이브러리의 어떠한 함수도 사용해서는 안됩니다.
     *
     * @param application           Application 객체
     * @param collectorAddr         Collector 주소. 프로토콜 포함.
     *                              "https://" 로 시작된 경우 https로 지정됨.
     * @param collectorPort         Collector 포트 (80:http, 443:https)
     * @param appKey                LogNCrash App Key
     * @param version               로그 버전 (로그에 표시됨)
     * @return 초기화에 성공하면 true, 실패했으면 false를 반환합니다.
     */
    @Deprecated
    public static boolean initialize(Application application, String collectorAddr, int collectorPort, String appKey, String version) {
        return internalInitialize(application, collectorAddr, collectorPort, "", "", appKey, version,
                "", false, "");
    }

    /**
     * 라이브러리를 초기화합니다.<BR>
     * 초기화에 성공하기 전까지는 라이브러리의 어떠한 함수도 사용해서는 안됩니다.
     *
     * @param application           Application 객체
     * @param collectorAddr         Collector 주소. 프로토콜 포함.
     *                              "https://" 로 시작된 경우 https로 지정됨.
     * @param collectorPort         Collector 포트 (80:http, 443:https)
     * @param logSource             로그 소스 정보.
     * @param logType               로그 유형. 사용자가 로그를 구분하는 경우에
     * @param appKey                LogNCrash App Key
     * @param version               로그 버전 (로그에 표시됨)
     * @return 초기화에 성공하면 true, 실패했으면 false를 반환합니다.
     */
    @Deprecated
    public static boolean initialize(Application application, String collectorAddr, int collectorPort, String logSource, String logType,
                                     String appKey, String version) {
        return internalInitialize(application, collectorAddr, collectorPort, logSource, logType, appKey, version,
                "", false, "");
    }

    /**
     * 라이브러리를 초기화합니다.<BR>
     * 초기화에 성공하기 전까지는 라이브러리의 어떠한 함수도 사용해서는 안됩니다.
     *
     * @param application           Application 객체
     * @param collectorAddr         Collector 주소. 프로토콜 포함.
     *                              "https://" 로 시작된 경우 https로 지정됨.
     * @param collectorPort         Collector 포트 (80:http, 443:https)
     * @param logSource             로그 소스 정보.
     * @param logType               로그 유형. 사용자가 로그를 구분하는 경우에
     * @param appKey                LogNCrash App Key
     * @param version               로그 버전 (로그에 표시됨)
     * @param userId			    사용자 ID
     * @return 초기화에 성공하면 true, 실패했으면 false를 반환합니다.
     */
    @Deprecated
    public static boolean initialize(Application application, String collectorAddr, int collectorPort, String logSource, String logType,
                                     String appKey, String version, String userId) {
        return internalInitialize(application, collectorAddr, collectorPort, logSource, logType, appKey, version,
                userId, false, "");
    }

    /**
     * 라이브러리를 초기화합니다.<BR>
     * 초기화에 성공하기 전까지는 라이브러리의 어떠한 함수도 사용해서는 안됩니다.
     *
     * @param application           Application 객체
     * @param collectorAddr         Collector 주소. 프로토콜 포함.
     *                              "https://" 로 시작된 경우 https로 지정됨.
     * @param collectorPort         Collector 포트 (80:http, 443:https)
     * @param logSource             로그 소스 정보.
     * @param logType               로그 유형. 사용자가 로그를 구분하는 경우에
     * @param appKey                LogNCrash App Key
     * @param version               로그 버전 (로그에 표시됨)
     * @param userId			    사용자 ID
     * @param syncStart			    syncStart
     * @return 초기화에 성공하면 true, 실패했으면 false를 반환합니다.
     */
    @Deprecated
    public static boolean initialize(Application application, String collectorAddr, int collectorPort, String logSource, String logType,
                                     String appKey, String version, String userId, boolean syncStart) {
        return internalInitialize(application, collectorAddr, collectorPort, logSource, logType, appKey, version,
                userId, syncStart, "");
    }

    @Deprecated
    public static boolean initialize(Application application, String collectorAddr, int collectorPort,
                                     String appKey, String version, boolean syncStart, String unityVersion) {
        return internalInitialize(application, collectorAddr, collectorPort,
                "", "", appKey, version,
                "", syncStart, unityVersion);
    }

    private static boolean internalInitialize(Application application, String collectorAddr, int collectorPort, String logSource, String logType,
                                              String appKey, String version, String userid, boolean syncStart, String unityVersion) {
        boolean result = false;
        collectorAddr += DEFAULT_LOG_URI;
        CollectorInfo ci = regulateCollectorInfo(collectorAddr, collectorPort);
        if (ci != null) {
            result = NeloLog.init(application, ci.addr, ci.port, appKey,
                    version, userid, syncStart, unityVersion, logSource, logType, false);
        }
        return result;
    }

    /**
     * 라이브러리를 초기화합니다.
     *
     * @param application          Application 객체
     * @param toastConfiguration   ToastConfiguration 객체
     * @return 초기화에 성공하면 true, 실패했으면 false를 반환합니다.
     */
    public static boolean initialize(Application application, ToastConfiguration toastConfiguration) {
        boolean result = false;

        // Same address rule as internalInitialize: the configured address gets "/v2/log" appended
        // and a port of 0 means the port comes from the address or the protocol default. The
        // Builder's defaults are null strings and port 0, so a configuration without
        // setCollectorAddr fails here and returns false.
        String collectorAddr = toastConfiguration.getCollectorAddr() + DEFAULT_LOG_URI;
        CollectorInfo ci = regulateCollectorInfo(collectorAddr, toastConfiguration.getCollectorPort());
        if (ci != null) {
            // LockSendThread is passed in the slot that the deprecated initialize overloads fill
            // with syncStart, and ActivityLifecycle fills the last argument, which those overloads
            // always pass as false.
            result = NeloLog.init(application, ci.addr, ci.port, toastConfiguration.getProjectKey(),
                    toastConfiguration.getProjectVersion(), toastConfiguration.getUserId(),
                    toastConfiguration.getLockSendThread(), toastConfiguration.getUnityVersion(),
                    toastConfiguration.getLogSource(), toastConfiguration.getLogType(),
                    toastConfiguration.getActivityLifecycle());
        }

        return result;
    }

    /**
     * Holds the normalized address and port as a pair so both come out of one parse of the
     * address.
     */
    private static class CollectorInfo {
        public String addr;
        public int port;
    }

    /**
     * 주소와 포트를 정규화합니다. 포트가 0이면 URL의 포트 또는 프로토콜 기본 포트를 사용합니다.
     * 주소가 올바르지 않으면 null을 반환합니다.
     */
    private static CollectorInfo regulateCollectorInfo(String addr, int port) {
        CollectorInfo ci = new CollectorInfo();
        URL url = null;
        try {
            url = new URL(addr);

            if (port != 0) {
                ci.addr = new URL(url.getProtocol(), url.getHost(), port, url.getFile()).toExternalForm();
                ci.port = port;
            } else if (url.getPort() > 0) {
                ci.addr = url.toExternalForm();
                ci.port = url.getPort();
            } else {
                ci.addr = url.toExternalForm();
                // Neither the argument nor the address gives a port, so the protocol's default is
                // used: 80 for http, 443 for https. The address text is left without an explicit
                // port.
                ci.port = url.getDefaultPort();
            }
        } catch (MalformedURLException e) {
            // A missing or unknown protocol, including a null address, ends here. Callers treat
            // null as failure and skip NeloLog.init, so initialization returns false instead of
            // throwing.
            return null;
        }

        return ci;
    }

    /**
     * 라이브러리가 초기화 되었는지 확인합니다.
     *
     * @return 라이브러리가 초기화 되었으면 true, 아니면 false 입니다.
     */
    public static boolean isInitialized() {
        return NeloLog.isInitialized();
    }

    /**
     * 로그 보고 시 UserID 를 설정합니다. <BR>
     * 특정 사용자에 대해 많은 로그가 보고되는 경우에 유용합니다.
     *
     * @param userID 사용자 ID 입니다.
     */
    public static void setUserID(String userID) {
        NeloLog.setUserID(userID);
    }

    /**
     * 설정된 UserID 를 리턴합니다.
     *
     * @return 설정된 UserID
     */
    public static String getUserID() {
        return NeloLog.getUserID();
    }

    /**
     * Fatal 로그를 전송합니다. 서비스가 이용 불가능한 상태를 기록할 때 사용합니다.
     *
     * @param message   로그 메세지
     * @param throwable Exception
     */
    public static void fatal(String message, Throwable throwable) {
        NeloLog.sendLog(Nelo2LogLevel.FATAL, message, throwable);
    }

    /**
     * Error 로그를 전송합니다. 치명적이진 않지만 에러를 기록할 때 사용합니다.
     *
     * @param message   로그 메세지
     * @param throwable Exception
     */
    public static void error(String message, Throwable throwable) {
        NeloLog.sendLog(Nelo2LogLevel.ERROR, message, throwable);
    }

    /**
     * Warning 로그를 전송합니다. 잠재적으로 오류를 발생할 수 있는 상황을 기록할 때 사용합니다.
     *
     * @param message   로그 메세지
     * @param throwable Exception
     */
    public static void warn(String message, Throwable throwable) {
        NeloLog.sendLog(Nelo2LogLevel.WARN, message, throwable);
    }

    /**
     * Information 로그를 전송합니다. 참고할만한 정보를 기록할 때 사용합니다.
     *
     * @param message   로그 메세지
     * @param throwable Exception
     */
    public static void info(String message, Throwable throwable) {
        NeloLog.sendLog(Nelo2LogLevel.INFO, message, throwable);
    }

    /**
     * Debugging 로그를 전송합니다. 개발 중 디버깅 용도로 기록할 때 사용합니다.
     *
     * @param message   로그 메세지
     * @param throwable Exception
     */
    public static void debug(String message, Throwable throwable) {
        NeloLog.sendLog(Nelo2LogLevel.DEBUG, message, throwable);
    }

    /**
     * 개발자가 직접 Exception을 전송할 수 있습니다.<BR>
     *
     * @param message   로그 메세지
     * @param throwable Exception
     *
     * @deprecated fatal() 을 이용하세요.
     */
    @Deprecated
    public static void crash(String message, Throwable throwable) {
        // Note the argument order for NeloLog.crash is reversed: throwable first, then message.
        NeloLog.crash(throwable, message);
    }

    /**
     * Fatal 로그를 전송합니다. 서비스가 이용 불가능한 상태를 기록할 때 사용합니다.
     *
     * @param message 로그 메세지
     */
    public static void fatal(String message) {
        NeloLog.sendLog(Nelo2LogLevel.FATAL, message, null);
    }

    /**
     * Error 로그를 전송합니다. 치명적이진 않지만 에러를 기록할 때 사용합니다.
     *
     * @param message 로그 메세지
     */
    public static void error(String message) {
        NeloLog.sendLog(Nelo2LogLevel.ERROR, message, null);
    }

    /**
     * Warning 로그를 전송합니다. 잠재적으로 오류를 발생할 수 있는 상황을 기록할 때 사용합니다.
     *
     * @param message 로그 메세지
     */
    public static void warn(String message) {
        NeloLog.sendLog(Nelo2LogLevel.WARN, message, null);
    }

    /**
     * Information 로그를 전송합니다. 참고할만한 정보를 기록할 때 사용합니다.
     *
     * @param message 로그 메세지
     */
    public static void info(String message) {
        NeloLog.sendLog(Nelo2LogLevel.INFO, message, null);
    }

    /**
     * Debugging 로그를 전송합니다. 개발 중 디버깅 용도로 기록할 때 사용합니다.
     *
     * @param message 로그 메세지
     */
    public static void debug(String message) {
        NeloLog.sendLog(Nelo2LogLevel.DEBUG, message, null);
    }

    /**
     * 로그에 추가 사용자 정보를 설정합니다.
     *
     * @param key   필드 이름
     * @param value 문자열로 된 데이터
     * @see {@link #removeCustomField(String)}
     * @see {@link #clearCustomFields()}
     */
    public static void addCustomField(String key, String value) {
        NeloLog.putCustomMessage(key, value);
    }

    /**
     * 로그에 추가된 사용자 정보를 삭제합니다.
     *
     * @param key 삭제할 키
     * @see {@link #addCustomField(String, String)}
     * @see {@link #clearCustomFields()}
     */
    public static void removeCustomField(String key) {
        NeloLog.removeCustomMessage(key);
    }

    /**
     * 로그에 추가된 모든 사용자 정보를 삭제합니다.
     *
     * @see {@link #addCustomField(String, String)}
     * @see {@link #removeCustomField(String)}
     */
    public static void clearCustomFields() {
        NeloLog.clearCustomMessage();
    }

    /**
     * 프로젝트 Key를 반환합니다.
     *
     * @return Project Key
     */
    public static String getAppKey() {
        // The app key is read back from NeloLog's project name, which init received as appKey.
        return NeloLog.getProjectName();
    }

    /**
     * 프로젝트 버전을 반환합니다.
     *
     * @return Project Version
     */
    public static String getVersion() {
        return NeloLog.getProjectVersion();
    }

    /**
     * Collector 주소를 반환합니다.
     *
     * @return Collector 주소
     */
    public static String getCollectorAddr() {
        return NeloLog.getCollectorAddr();
    }

    /**
     * Collector 포트를 반환합니다.
     *
     * @return Collector 포트
     */
    public static int getCollectorPort() {
        return NeloLog.getCollectorPort();
    }

    /**
     * 로그를 전송할 때 <b>로그 소스 정보</b> 필드에 설정할 값을 반환합니다.
     *
     * @return 로그 소스 정보
     */
    public static String getLogSource() {
        return NeloLog.getLogSource();
    }

    /**
     * 로그를 전송할 때 <b>로그 소스 정보</b> 필드에 설정할 값을 지정합니다.<br>
     * <b>로그 소스 정보</b> 필드에 로그를 구분할 수 있는 값을 넣으면 검색을 통해 로그를 찾을 수 있습니다.<br>
     *
     * @param logSource 문자열로 된 데이터
     */
    public static void setLogSource(String logSource) {
        NeloLog.setLogSource(logSource);
    }

    /**
     * 로그를 전송할 때 <b>로그 유형</b> 필드에 설정할 값을 반환합니다.
     *
     * @return 로그 유형
     */
    public static String getLogType() {
        return NeloLog.getLogType();
    }

    /**
     * 로그를 전송할 때 <b>로그 유형</b> 필드에 설정할 값을 지정합니다.<br>
     * 아래는 로그의 종류를 구분해서 넣어줄수 있는 샘플 입니다.<br>
     * mediaplayer<br>
     * connectionmanager<br>
     * datalayer<br>
     * sharedpreference<br>
     * httpexecute
     *
     * @param logType 문자열로 된 데이터
     */
    public static void setLogType(String logType) {
        NeloLog.setLogType(logType);
    }

    /**
     * 전송되는 로그에 host 필드의 추가 여부를 설정합니다.
     *
     * @param enable host 필드 추가 여부
     */
    public static void enableHostField(boolean enable) {
        NeloLog.enableHostField(enable);
    }

    /**
     * 디버그 모드 설정값을 얻습니다.
     *
     * @return debug 모드가 설정되어 있다면 true, 아니면 false 입니다.
     */
    public static boolean getDebug() {
        return NeloLog.getDebug();
    }

    /**
     * 디버그 모드를 설정합니다.
     *
     * @param enable 디버그 모드 활성화 여부
     */
    public static void setDebug(boolean enable) {
        NeloLog.setDebug(enable);
    }

    /**
     * 동일 로그가 반복되는 경우 전송을 방지합니다.
     *
     * @param enable 동일 로그가 반복되는 경우 전송 방지
     */
    public static void setDeduplicate(boolean enable) {
        NeloLog.setDeduplicate(enable);
    }

    /**
     * Send Thread를 시작합니다.
     */
    public static void startSendThread() {
        NeloLog.startSendThread();
    }

    /**
     * Returns NeloLog's result unchanged; the level and type arrive as strings and are not checked
     * here.
     */
    public static boolean sendUnityMessage(String logLevel, String logType, String body, String dmpData) {
        return NeloLog.sendUnityMessage(logLevel, logType, body, dmpData);
    }

    /**
     * LogNCrash가 로그와 메트릭을 전송시 WiFi 환경 및 모바일 환경에 따른 전송 여부를 반환합니다.
     *
     * @return SendMode (WiFi 환경에서만 전송될 경우는 ONLY_WIFI_WITHOUT_FILE_SAVE / ONLY_WIFI_WITH_FILE_SAVE, 그 외는 ALL)
     */
    public static SendMode getSendMode() {
        return toSendMode(NeloLog.getNeloSendMode());
    }

    /**
     * LogNCrash가 로그와 메트릭을 전송시 WiFi 환경 및 모바일 환경에 따른 전송 여부를 지정합니다.
     *
     * @param sendMode 로그 전송 여부 설정 값 (ALL, ONLY_WIFI_WITH_FILE_SAVE, ONLY_WIFI_WITHOUT_FILE_SAVE 중 택 1)
     */
    public static void setSendMode(SendMode sendMode) {
        NeloLog.setNeloSendMode(toNeloSendMode(sendMode));
    }

    /**
     * 로그앤크래시의 서버존을 지정합니다.
     *
     * @param serverZone 로그를 전송할 서버존 (REAL, ALPHA 중 택 1)
     */
    public static void setServerZone(ServerZone serverZone) {
        NeloLog.setServerZone(serverZone);
    }

    /**
     * 로그앤크래시의 서버존을 반환합니다.
     *
     * @return ServerZone (REAL, ALPHA 중 택 1)
     */
    public static ServerZone getServerZone() {
        return NeloLog.getServerZone();
    }


    private static NeloSendMode toNeloSendMode(SendMode mode) {
        // A null mode throws NullPointerException from the switch. Any mode not listed, including
        // ALL, maps to ALL.
        switch (mode) {
            case ONLY_WIFI_WITH_FILE_SAVE:
                return NeloSendMode.ONLY_WIFI_WITH_FILE_SAVE;
            case ONLY_WIFI_WITHOUT_FILE_SAVE:
                return NeloSendMode.ONLY_WIFI_WITHOUT_FILE_SAVE;
        }

        return NeloSendMode.ALL;
    }

    private static SendMode toSendMode(NeloSendMode mode) {
        // A null value from NeloLog.getNeloSendMode() would throw here. Any other mode not listed
        // is reported as ALL.
        switch (mode) {
            case ONLY_WIFI_WITH_FILE_SAVE:
                return SendMode.ONLY_WIFI_WITH_FILE_SAVE;
            case ONLY_WIFI_WITHOUT_FILE_SAVE:
                return SendMode.ONLY_WIFI_WITHOUT_FILE_SAVE;
        }

        return SendMode.ALL;
    }
}
