/*
 * Asks PackageManager for FACEBOOK_APP: found means installed, and NameNotFoundException, the only
 * exception caught, means not installed.
 */
package com.zero.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks on the apps installed on the device.
 */
public class PackageUtil {
    private static final String FACEBOOK_APP = "com.facebook.katana";

    /** Whether the Facebook app, which Facebook ads need, is installed. */
    public static boolean checkExistFB(Context context) {
        try {
            // Flags 0: only presence matters, so no extra package details are requested.
            context.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
