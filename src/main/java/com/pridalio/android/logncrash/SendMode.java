package com.pridalio.android.logncrash;

/**
 * LogNCrash가 로그와 메트릭을 전송시 WiFi 환경 및 모바일 환경에 따른 전송 여부를 지정합니다.
 *   1. ALL
 *   2. ONLY_WIFI_WITHOUT_FILE_SAVE
 *   3. ONLY_WIFI_WITH_FILE_SAVE
 */
public enum SendMode {

    /**
     * 로그 전송 시 모든 환경에서 동작합니다.
     */
    ALL,

    /**
     * 로그 전송 시 WIFI 연결상태일 때만 동작하며, 로그 파일로 저장하지 않습니다.
     */
    ONLY_WIFI_WITHOUT_FILE_SAVE,

    /**
     * 로그 전송 시 WIFI 연결상태일 때만 동작하며, 로그 파일로 저장 후 전송합니다.
     */
    ONLY_WIFI_WITH_FILE_SAVE,
}
