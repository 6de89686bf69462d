/*
 * Holds the version string sent in events such as img_download, and checks installed packages
 * through the PackageManager.
 */
package com.zero.iad.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The SDK's version and what it asks of the device's installed apps.
 */
public class SdkInfo {

    private static final String SDK_VERSION = "2.0.0";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * True when pkg is installed at versionCode or later (0: any version).
     */
    public static boolean isAppInstalled(Context context, String pkg, int versionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            // The long version code is compared with the int minimum: installed 120 passes for 100
            // and for 0 but fails for 130. An unknown package is caught and read as not installed.
            return info.getLongVersionCode() >= versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
