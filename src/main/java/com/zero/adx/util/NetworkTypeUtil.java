/*
 * Classifies the current connection as a small integer code in three steps. getNetworkType reads
 * the active network from ConnectivityManager and, for mobile data, asks TelephonyManager for the
 * radio type. mapNetworkType then folds that type into internal codes: -101 for Wi-Fi, -1 for no
 * connection, 0 for unknown mobile, 1 to 3 for radio generations, and -102 for everything else.
 * Finally, getNetType turns those codes into the public values 1 to 5, with 0 for every other
 * case.
 */
package com.zero.adx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.transsion.core.AppContext;

/**
 * 获取网络制式信息
 *
 */

public class NetworkTypeUtil {

    /**
     * For example, an LTE connection maps to internal 3 and then returns 5, while a disconnected
     * device maps to -1 and returns 0.
     */
    public static int getNetType() {
        int type = getNetworkType();

        int result;
        switch (type) {
            case -101: // wifi
                result = 1;
                break;
            case 0: // unknown mobile
                result = 2;
                break;
            case 1: // 2G
                result = 3;
                break;
            case 2: // 3G
                result = 4;
                break;
            case 3: // 4G
                result = 5;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * 获取具体的网络类型
     */
    private static int getNetworkType() {

        // -102 is the fallback. It covers a missing service, an exception, and a connected network
        // that is neither Wi-Fi nor mobile, such as Ethernet.
        int netType = -102;
        int type = -102;
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getContext()
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                // This returns -102 without mapping, which is the same value mapNetworkType would
                // give.
                return netType;
            }

            NetworkInfo network = cm.getActiveNetworkInfo();
            // An active network that is missing, unavailable or not connected is recorded as -1,
            // and getNetType later turns that into 0.
            if (network != null && network.isAvailable() && network.isConnected()) {

                int nType = network.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = -101;
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephony = (TelephonyManager) AppContext.getContext()
                            .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephony == null) {
                        // type is still -102 here, so a missing TelephonyManager counts as an
                        // unrecognised network.
                        return type;
                    }
                    // 获取网络类型
                    netType = telephony.getNetworkType();
                }
            } else {
                netType = -1;
            }
        } catch (Exception e) {
            // On any exception netType keeps its last value, -102 unless it had already been set,
            // and that value is still mapped below.
            e.printStackTrace();
        }
        type = mapNetworkType(netType);
        return type;
    }

    /**
     * 换算网络状态类型
     */
    private static int mapNetworkType(int netType) {
        int tempType;
        // Radio types not listed here, for example NETWORK_TYPE_NR, fall to the default -102, so a
        // 5G connection ends up as 0 in getNetType.
        switch (netType) {
            case -101:
                tempType = -101;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                tempType = 1;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                tempType = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                tempType = 3;
                break;
            case -1:
                tempType = -1;
                break;
            // NETWORK_TYPE_UNKNOWN is 0, so a mobile connection with an unreported radio type
            // becomes public code 2.
            case 0:
                tempType = 0;
                break;
            default:
                tempType = -102;
                break;
        }
        return tempType;
    }
}
