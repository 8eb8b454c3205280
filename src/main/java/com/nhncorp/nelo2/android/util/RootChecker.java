/*
 * Reports whether any of a fixed list of su paths exists, returning true at the first match. False
 * only means that none of these paths exist.
 */
package com.nhncorp.nelo2.android.util;

import java.io.File;

/**
 * Looks for an su binary in the usual places.
 */
public class RootChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    public boolean isRootAvailable() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
