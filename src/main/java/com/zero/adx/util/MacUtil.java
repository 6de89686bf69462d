/*
 * Reads the device's Wi-Fi MAC address as colon-separated hex text, using one of two sources
 * chosen by Android version. On Android M and newer, readWlanMac scans the network interfaces for
 * wlan0. Older versions ask WifiManager for the current connection info. When no address can be
 * found the result is an empty string, and every outcome is written to AdxLogger at debug level.
 */
package com.zero.adx.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.transsion.core.AppContext;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MacUtil {

    private static final String TAG = "MacUtil";

    public static String getMacAddress() {
        String macAddress;
        // From Android 6.0, WifiInfo no longer exposes the real hardware address, so the interface
        // list is read instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            macAddress = readWlanMac();
            AdxLogger.getInstance().d(TAG, "get mac from M+");
        } else {
            final WifiManager wifiManager = (WifiManager) AppContext.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo;
            // If there is no WifiManager or no connection info, the result is "" instead of a call
            // on null.
            macAddress = wifiManager != null && (wifiInfo = wifiManager.getConnectionInfo()) != null ?
                    wifiInfo.getMacAddress() : "";
            AdxLogger.getInstance().d(TAG, "normal get mac");
        }
        AdxLogger.getInstance().d(TAG, "mac is " + macAddress);
        return macAddress;
    }

    /**
     * M+读取必须增加的API
     *
     * @return wlan mac
     */
    private static String readWlanMac() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // The name match ignores case, and only the first interface named wlan0 is used.
                // If no such interface exists, the loop ends and the method returns "".
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null || macBytes.length == 0) {
                        return "";
                    }

                    StringBuilder address = new StringBuilder();
                    for (byte b : macBytes) {
                        // Formatter treats a negative byte as unsigned, so each byte becomes two
                        // uppercase hex digits plus a colon. For example, bytes 0x0A and 0xFF
                        // build "0A:FF:".
                        address.append(String.format("%02X:", b));
                    }

                    if (address.length() > 0) {
                        // Removes the trailing colon, so "0A:FF:" becomes "0A:FF".
                        address.deleteCharAt(address.length() - 1);
                    }
                    return address.toString();
                }
            }

        } catch (Exception e) {
            // Any failure, such as a SocketException while listing interfaces, is logged, and the
            // method falls through to return "".
            AdxLogger.getInstance().d(TAG, "get mac is error: " + e.getMessage());
        }
        return "";
    }
}
