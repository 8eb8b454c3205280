/*
 * Answers connectivity questions from ConnectivityManager and the network interface list.
 * isNetworkConnected and isWIFIConnected test NetworkInfo connection flags, and
 * checkNeloCanSendLog picks between them by send mode. getCurrentNetwork maps the active network's
 * type number to a label. getCurrentNetworkIPAddress pairs the active network's type name with
 * interface-name prefixes to find an IPv4 address, else falls back to the local host name. The
 * context-taking methods, directly or through the checks they call, turn a null Context or missing
 * ConnectivityManager into a logged warning and a fallback result.
 */
package com.nhncorp.nelo2.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.nhncorp.nelo2.android.NeloSendMode;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {
    /**
     * Display names are matched with startsWith, so "rmnet0" matches "rmnet"; "eth" appears in
     * both lists, so an eth interface qualifies under either active type.
     */
    public static final String[] CELL_INTERFACES = { "rmnet", "ppp", "pdp", "pnp", "rmnet_sdio", "uwbr", "wimax", "vsnet", "usb", "ccmni", "eth" };
    public static final String[] WIFI_INTERFACES = { "wlan", "eth", "tiwlan", "athwlan", "ra" };
    private static final String TAG = "LOGNCRASH." + NetworkUtil.class.getName();
    // ConnectivityManager.TYPE_MOBILE
    private static final int TYPE_MOBILE = 0;
    // ConnectivityManager.TYPE_WIFI
    private static final int TYPE_WIFI = 1;
    // ConnectivityManager.TYPE_MOBILE_MMS
    private static final int TYPE_MOBILE_MMS = 2;
    // ConnectivityManager.TYPE_MOBILE_SUPL
    private static final int TYPE_MOBILE_SUPL = 3;
    // ConnectivityManager.TYPE_MOBILE_DUN
    private static final int TYPE_MOBILE_DUN = 4;
    // ConnectivityManager.TYPE_MOBILE_HIPRI
    private static final int TYPE_MOBILE_HIPRI = 5;
    // ConnectivityManager.TYPE_WIMAX
    private static final int TYPE_WIMAX = 6;
    // ConnectivityManager.TYPE_BLUETOOTH
    private static final int TYPE_BLUETOOTH = 7;
    // ConnectivityManager.TYPE_DUMMY
    private static final int TYPE_DUMMY = 8;
    // ConnectivityManager.TYPE_ETHERNET
    private static final int TYPE_ETHERNET = 9;
    
    /**
     * When false, getCurrentNetworkIPAddress returns "-" without any lookup.
     */
    private static boolean mIsEnableHost = true;
    
    /**
     * 현재 기기의 네트워크 연결 상태를 확인 할 수 있습니다.
     * TYPE_MOBILE / TYPE_WIFI / TYPE_MOBILE_MMS / TYPE_MOBILE_SUPL / TYPE_MOBILE_DUN / TYPE_MOBILE_HIPRI / TYPE_WIMAX / TYPE_BLUETOOTH / TYPE_DUMMY / TYPE_ETHERNET
     * 
     * @param context The Context
     * @return boolean whether network connected
     */
    public static boolean isNetworkConnected(Context context) {
        // Without a context no check is possible, so this reports not connected.
        if (context == null) {
            Log.w(TAG, "isNetworkConnected :  context is null ");
            return false;
        }
        
        ConnectivityManager connectivityManager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.w(TAG, "isNetworkConnected :  connectivityManager is null ");
            return false;
        }
        
        // getNetworkInfo returns null for a type the device does not support, hence the null test
        // before each isConnected below.
        NetworkInfo niMobile = connectivityManager.getNetworkInfo(TYPE_MOBILE);
        NetworkInfo niWifi = connectivityManager.getNetworkInfo(TYPE_WIFI);
        NetworkInfo niMms = connectivityManager.getNetworkInfo(TYPE_MOBILE_MMS);
        NetworkInfo niSupl = connectivityManager.getNetworkInfo(TYPE_MOBILE_SUPL);
        NetworkInfo niDun = connectivityManager.getNetworkInfo(TYPE_MOBILE_DUN);
        NetworkInfo niHipri = connectivityManager.getNetworkInfo(TYPE_MOBILE_HIPRI);
        NetworkInfo niWimax = connectivityManager.getNetworkInfo(TYPE_WIMAX);
        NetworkInfo niBlueTooth = connectivityManager.getNetworkInfo(TYPE_BLUETOOTH);
        NetworkInfo niDummy = connectivityManager.getNetworkInfo(TYPE_DUMMY);
        NetworkInfo niEthernet = connectivityManager.getNetworkInfo(TYPE_ETHERNET);
        
        /* 위 네트워크 중 하나라도 연결되어 있는지 확인 합니다. */
        
        if ((niMobile != null && niMobile.isConnected()) || (niWifi != null && niWifi.isConnected())
            || (niMms != null && niMms.isConnected()) || (niSupl != null && niSupl.isConnected())
            || (niDun != null && niDun.isConnected()) || (niHipri != null && niHipri.isConnected())
            || (niWimax != null && niWimax.isConnected())
            || (niBlueTooth != null && niBlueTooth.isConnected())
            || (niDummy != null && niDummy.isConnected())
            || (niEthernet != null && niEthernet.isConnected())) {
            // One connected type out of the ten suffices; for example, with Wi-Fi down but mobile
            // up this still returns true.
            return true;
        }
        
        return false;
        
    }
    
    /**
     * 현재 기기의 네트워크 연결 상태를 확인 할 수 있습니다.
     * Wi-fi 의 상태를 확인 합니다.
     * 
     * @param context The Context
     * @return boolean whether Wi-fi network connected
     */
    public static boolean isWIFIConnected(Context context) {
        if (context == null) {
            Log.w(TAG, "isWIFIConnected :  context is null ");
            return false;
        }
        ConnectivityManager connectivityManager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.w(TAG, "isWIFIConnected :  connectivityManager is null ");
            return false;
        }
        
        // Only the Wi-Fi type is consulted, so an Ethernet or mobile connection gives false here.
        NetworkInfo niWifi = connectivityManager.getNetworkInfo(TYPE_WIFI);
        if (niWifi != null && niWifi.isConnected()) {
            return true;
        }
        return false;
        
        
    }

    /**
     * Whether logs may be sent now in the given send mode: any connection under ALL, Wi-Fi under
     * the ONLY_WIFI modes.
     */
    public static boolean checkNeloCanSendLog(Context context, NeloSendMode sendMode) {
        // ALL accepts any of the ten types that isNetworkConnected checks.
        if (sendMode == NeloSendMode.ALL) {
            return isNetworkConnected(context);
        }
        // Any other mode, or a Wi-Fi mode while Wi-Fi is down, yields false; short-circuit
        // evaluation skips isWIFIConnected for modes outside the two Wi-Fi ones.
        return (sendMode == NeloSendMode.ONLY_WIFI_WITH_FILE_SAVE
                || sendMode == NeloSendMode.ONLY_WIFI_WITHOUT_FILE_SAVE) && isWIFIConnected(context);
    }
    
    /**
     * 현재 기기의 네트워크 상태 (Wi-fi/Cellular/Bluetooth/Ethernet/WIMAX) 을 String 으로 확인 할 수 있습니다.
     * BLUETOOTH/ETHERNET 은 API 13 이상의 디바이스에서만 확인 가능합니다.
     * 
     * @param context The Context
     * @return String network State<br>
     *         Wi-Fi / Cellular / Bluetooth / Ethernet / WIMAX / No Connection(Not connected or else)
     */
    public static String getCurrentNetwork(Context context) {
        // Starts at the fallback label, which is returned unchanged when no switch below matches.
        String result = "No Connection";
        int type = -1;
        if (context == null) {
            Log.w(TAG, "getCurrentNetwork  context is null : " + result);
            return result;
        }
        ConnectivityManager connectivityManager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.w(TAG, "getCurrentNetwork  connectivityManager is null : " + result);
            return result;
        }
        
        // Only the active network is classified, not every connected one.
        @SuppressWarnings("deprecation")
        NetworkInfo netList = connectivityManager.getActiveNetworkInfo();
        if (netList == null) {
            Log.w(TAG, "getCurrentNetwork  networlList is null : " + result);
            return result;
        }
        
        type = netList.getType();
        
        // API 13 이상에서만 적용되는 type 입니다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The three switches run in order and cover disjoint types, so each type gets at most
            // one label; Bluetooth (7) and Ethernet (9) are labelled only on API 13 or later and
            // otherwise stay "No Connection", as does any type number above 9.
            switch (type) {
                case TYPE_BLUETOOTH:
                    result = "Bluetooth";
                    break;
                case TYPE_ETHERNET:
                    result = "Ethernet";
                    break;
                default:
                    break;
            }
        }
        
        // 2.2 이상에서만 적용되는 type 입니다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // The four mobile subtypes count as Cellular; for example, type 5 on API 8 or later
            // gives "Cellular".
            switch (type) {
                case TYPE_MOBILE_DUN:
                case TYPE_MOBILE_HIPRI:
                case TYPE_MOBILE_MMS:
                case TYPE_MOBILE_SUPL:
                    result = "Cellular";
                    break;
                case TYPE_WIMAX:
                    result = "WIMAX";
                default:
                    break;
            }
        }
        
        // 공통 type
        switch (type) {
            // Runs on every API level, so types 0 and 1 are labelled even on the oldest releases.
            case TYPE_MOBILE:
                result = "Cellular";
                break;
            case TYPE_WIFI:
                result = "Wi-Fi";
                break;
            default:
                break;
        }
        
        return result;
    }
    
    /**
     * 현재 기기의 Network IP Address 를 확인 할 수 있습니다.
     * 
     * @param context The Context
     * @return String<br>Cellular IP Address or Wi-fi IP Address, otherwise the local host name or "localhost"
     */
    public static String getCurrentNetworkIPAddress(Context context) {
        // Checked before the context, so a disabled lookup returns "-" even for a null context.
        if (!mIsEnableHost) {
            return "-";
        }
        
        // Fallback when no interface matches; the local host name replaces it below when that
        // lookup succeeds.
        String result = "localhost";
        if (context == null) {
            Log.w(TAG, "getCurrentNetworkIPAddress  context is null: " + result);
            return result;
        }
        
        ConnectivityManager connectivityManager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.w(TAG, "getCurrentNetworkIPAddress  connectivityManager is null: " + result);
            return "localhost";
        }
        
        // Read once before the scan; only its type name decides which prefix list applies, and a
        // null value means no interface can match.
        @SuppressWarnings("deprecation")
        NetworkInfo netList = connectivityManager.getActiveNetworkInfo();
        
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // IPv6 addresses are skipped, so only an IPv4 address can be returned.
                    if (inetAddress instanceof Inet6Address) {
                        continue;
                    }
                    if (!inetAddress.isLoopbackAddress()) {
                        /** connected with WI-FI **/
                        if (netList != null && (netList.getTypeName() != null)
                            && netList.getTypeName().equalsIgnoreCase("WIFI")) {
                            for (String prefix : WIFI_INTERFACES) {
                                if (intf.getDisplayName().startsWith(prefix)) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                            
                        }
                        /** connected with CELL **/
                        else if (netList != null && (netList.getTypeName() != null)
                            && netList.getTypeName().equalsIgnoreCase("MOBILE")) {
                            // Same rule for a MOBILE active network, using the cellular prefixes;
                            // for example, "rmnet0" matches "rmnet".
                            for (String prefix : CELL_INTERFACES) {
                                if (intf.getDisplayName().startsWith(prefix)) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                        
                    }
                }
            }
        } catch (SocketException ex) {
            // A failure while listing interfaces is logged, and the method falls through to the
            // host-name lookup.
            Log.w(TAG,
                "[getCurrentNetworkIPAddress] SocketException : " + ex.toString() + " / message : " + ex.getMessage());
        }
        try {
            // Reached when nothing matched or the scan failed; this returns a host name, not an IP
            // address.
            result = java.net.InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            Log.w(TAG,
                "[getCurrentNetworkIPAddress] error occur when get HostName : " + e.toString() + " / message : " + e.getMessage());
            // Any failure of the host-name lookup resets the result to "localhost".
            result = "localhost";
        }
        
        return result;
    }
    
}
