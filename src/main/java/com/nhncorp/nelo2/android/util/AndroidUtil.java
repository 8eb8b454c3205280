/*
 * Static helpers that read device facts: the network country and carrier from the telephony
 * service, the default locale's language, a root check delegated to one shared RootChecker
 * instance, and a random upper-case session ID.
 */
package com.nhncorp.nelo2.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public class AndroidUtil {
    private static RootChecker rootChecker = new RootChecker();

    static String getCountry(TelephonyManager telephonyManager) {
        if (telephonyManager == null)
            return "Unknown";

        // Passes "Unknown" as the fallback for the ISO code, the same label used for a null
        // manager.
        return StringUtils.defaultIsNull(telephonyManager.getNetworkCountryIso(), "Unknown");
    }

    public static String getLocale() {
        Locale systemLocale = Locale.getDefault();
        return StringUtils.defaultIsNull(systemLocale.getLanguage(), "Unknown");
    }

    public static boolean isRooted() {
        return rootChecker.isRootAvailable();
    }

    public static String getSessionID() {
        // Each call makes a new random UUID, so repeated calls give different IDs.
        String returnValue = StringUtils.defaultIsNull(UUID.randomUUID(), "-");
        return returnValue.toUpperCase();
    }

    public static String getCarrier(Context context) {

        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            return StringUtils.defaultIsNull(telephonyManager.getNetworkOperatorName(), "Unknown");

        // A missing telephony service gives an empty string, unlike the "Unknown" fallback used
        // for the operator name.
        return "";
    }

    public static String getCountryCode(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            return getCountry(telephonyManager);

        return "";
    }
}
