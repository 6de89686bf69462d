/*
 * Each method asks AppContext's context afresh on every call. getVersionCode reads the int
 * versionCode from the package's own info and returns 0 if the package manager cannot find it.
 * getAppName loads the label, a CharSequence, and turns it into a String.
 */
package com.transsion.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.transsion.core.AppContext;

/**
 * The host application's package name, version code and label.
 */
public class AppUtil {

    public static String getPkgName() {
        return AppContext.getContext().getPackageName();
    }

    public static int getVersionCode() {
        Context context = AppContext.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppName() {
        Context context = AppContext.getContext();
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
