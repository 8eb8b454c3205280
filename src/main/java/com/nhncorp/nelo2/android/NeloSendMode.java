package com.nhncorp.nelo2.android;

/**
 * 로그전송시 기본동작모드 정의
 * 동작방식을 선택할 수 있다.
 */
public enum NeloSendMode
{
    /**
     * Send over any connection.
     */
    ALL,                           // WIFI, 2G/3G/4G 동시 사용
    ONLY_WIFI_WITHOUT_FILE_SAVE,   // WIFI에서만 전송되며 네트워크 불가시 전송 실패.
    ONLY_WIFI_WITH_FILE_SAVE       // WIFI에서만 전송되며 네트워크가 불가시에는 File 저장하고 다음에 전송.
}
