/*
 * Reports connectivity state through ConnectivityManager: whether any, mobile or Wi-Fi network is
 * connected, a coarse generation label for the active network, and a short code for the mobile
 * operator. System services come from the context held by CallalinConfig. The alwaysConnected flag
 * short-circuits isNetworkConnected, and getNetworkType calls that method first. Even then,
 * getNetworkType still needs real active network info to return anything but "unknown".
 */
package cn.callalin.android.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.permission.exception.PermissionException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NetworkUtils {
    // 为true时始终视为已联网
    private static boolean alwaysConnected = false;

    public static boolean isNetworkConnected() {
        if (alwaysConnected) return true;
        NetworkInfo ni = getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static NetworkInfo getActiveNetworkInfo() {
        final ConnectivityManager cm = (ConnectivityManager) CallalinConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; that case is treated as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isMobileConnected() {
        return isNetworkTypeConnected(ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isWifiConnected() {
        return isNetworkTypeConnected(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Checks one transport type regardless of which network is currently active.
     */
    private static boolean isNetworkTypeConnected(int networkType) {
        boolean flag = false;
        ConnectivityManager cm = (ConnectivityManager) CallalinConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = null;
        if (cm != null) {
            try {
                // A failure here is logged, and the type is treated as not connected.
                ni = cm.getNetworkInfo(networkType);
            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
            }
            flag = ni != null && ni.isConnected();
        }
        return flag;
    }

    // 获取wifi管理器
    public static WifiManager getWifiManager() {
        // WifiManager is obtained from the application context.
        return (WifiManager) CallalinConfig.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // g2:2g g3:3g g4:4g wifi:WiFi unknown:未知，无网络
    /**
     * NETWORK_TYPE_CDMA 网络类型为CDMA
     * NETWORK_TYPE_EDGE 网络类型为EDGE
     * NETWORK_TYPE_EVDO_0 网络类型为EVDO0
     * NETWORK_TYPE_EVDO_A 网络类型为EVDOA
     * NETWORK_TYPE_GPRS 网络类型为GPRS
     * NETWORK_TYPE_HSDPA 网络类型为HSDPA
     * NETWORK_TYPE_HSPA 网络类型为HSPA
     * NETWORK_TYPE_HSUPA 网络类型为HSUPA
     * NETWORK_TYPE_UMTS 网络类型为UMTS
     */
    public static String getNetworkType() {
        // Stays "unknown" when not connected, when there is no network info, or when the transport
        // is neither Wi-Fi nor mobile.
        String name = "unknown";
        if (isNetworkConnected()) {
            final NetworkInfo ni = getActiveNetworkInfo();
            if (ni != null) {
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    name = "wifi";
                } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Maps subtypes to "g2", "g3" or "g4". UNKNOWN counts as "g2", and any subtype
                    // not listed, including those newer than LTE, falls to "g4".
                    switch (ni.getSubtype()) {

                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            name = "g2";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            name = "g3";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            name = "g4";
                            break;
                        default:
                            name = "g4";
                            break;
                    }
                }
            }
        }
        return name;
    }

    /**
     * @return 返回运营商，格式为：
     * <p/>
     * 1、移动：M
     * <p/>
     * 2、联通：C
     * <p/>
     * 3、电信：T
     * <p/>
     * 4、其他：大写的运营商名称；取不到运营商名称时为 "UNKOWN"
     */
    public static String getOperatorName() throws PermissionException {

        TelephonyManager tm = (TelephonyManager) CallalinConfig.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);

        // Matches the exact upper-cased display name: "China Mobile" becomes "CHINA MOBILE" and
        // maps to "M". Chinese names are unchanged by upper-casing.
        String operatorName = tm.getNetworkOperatorName();
        if (operatorName != null) {
            String upperName = operatorName.toUpperCase(Locale.ENGLISH);

            // The lookup map is rebuilt on every call.
            Map<String, String> nameMap = new HashMap<>();
            nameMap.put("CHINA MOBILE", "M");
            nameMap.put("中国移动", "M");
            nameMap.put("CMCC", "M");

            nameMap.put("CHINA UNICOM", "C");
            nameMap.put("中国联通", "C");

            nameMap.put("CHINA TELECOM", "T");
            nameMap.put("中国电信", "T");

            operatorName = nameMap.get(upperName);
            if (operatorName == null) {
                // If the display name is not recognised, the subscriber ID's leading digits are
                // checked: 46000 or 46002 give "M", 46001 gives "C", and 46003 gives "T". Reading
                // the subscriber ID can throw SecurityException, which is rethrown as
                // PermissionException.
                try {
                    String imsi = tm.getSubscriberId();
                    if (imsi != null) {
                        // m
                        if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                            operatorName = "M";
                        }
                        // c
                        else if (imsi.startsWith("46001")) {
                            operatorName = "C";
                        }
                        // t
                        else if (imsi.startsWith("46003")) {
                            operatorName = "T";
                        }
                    }
                } catch (SecurityException se) {
                    throw new PermissionException(se);
                }
            }

            // 还是没获取到，则使用大写的运营商名称
            if (operatorName == null) operatorName = upperName;
        } else {
            // A null display name gives "UNKOWN" without consulting the subscriber ID.
            operatorName = "UNKOWN";
        }
        return operatorName;
    }
}
