package com.pridalio.android.logncrash;

/**
 * 로그앤크래시의 서버존을 지정합니다.
 *   1. REAL
 *   2. ALPHA
 */
public enum ServerZone {

    /**
     * 로그앤크래시 Real Zone
     */
    REAL,

    /**
     * 로그앤크래시 Alpha Zone
     */
    ALPHA,
}
