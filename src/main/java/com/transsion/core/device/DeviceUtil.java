/*
 * Reads identifiers, SIM details and the screen class from platform services through AppContext's
 * context, and turns null results into empty strings. getDeviceId and getIfidMd5 both build on
 * getAndroidId, getMcc builds on getSimOperator, and the telephony readers share one
 * TelephonyManager lookup. getUserAgent is the only member with state: it caches its first result
 * in a static field under the class lock.
 */
package com.transsion.core.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.transsion.core.AppContext;
import com.transsion.core.util.EncodeUtil;

/**
 * Device identifiers. Each returns "" where the platform gives none or refuses the permission.
 */
public class DeviceUtil {

    public static String getAndroidId() {
        String id = Settings.Secure.getString(AppContext.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceId() {
        return getAndroidId();
    }

    @SuppressLint("HardwareIds")
    public static String getSerial() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    /** MD5 of the Android id. */
    public static String getIfidMd5() {
        return EncodeUtil.digest(getAndroidId(), "MD5");
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi() {
        try {
            // getSubscriberId throws SecurityException, a RuntimeException, when the phone-state
            // permission is missing; the catch turns that into an empty string, and getImei below
            // works the same way.
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            String imei = telephony().getImei();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getSimOperator() {
        String operator = telephony().getSimOperator();
        return operator == null ? "" : operator;
    }

    /** The SIM's mobile country code: the first three digits of its operator. */
    public static String getMcc() {
        String operator = getSimOperator();
        // For example, the operator "310260" gives "310"; an operator shorter than three
        // characters, including an empty one, gives "".
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public static String getCarrier() {
        String name = telephony().getSimOperatorName();
        return name == null ? "" : name;
    }

    public static boolean isTablet() {
        // SCREENLAYOUT_SIZE_MASK isolates the size bits, so LARGE and XLARGE count as tablets,
        // while SMALL, NORMAL and UNDEFINED do not.
        return (AppContext.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static String userAgent;

    /**
     * The device's default browser user agent, read once (the first call should be on the main
     * thread) and kept; the system http.agent when the WebView cannot give it.
     */
    public static synchronized String getUserAgent() {
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(AppContext.getContext());
            } catch (RuntimeException e) {
                // When the WebView lookup throws, the system http.agent property is used, or ""
                // when it is unset; either result is cached, so later calls never retry the
                // WebView.
                userAgent = System.getProperty("http.agent", "");
            }
        }
        return userAgent;
    }
}
