package com.zero.iad.core.constants;

import com.transsion.core.utils.PackageUtils;

/**
 * Used to store notification actions
 */
public class NotificationActions {

    public static String RECEIVER_ACTION_INTERSTITIALAD;
    public static String RECEIVER_INTERSAD_SHOW;
    public static String RECEIVER_INTERSAD_ERROR;

    public static void initNotification() {
        NotificationActions.RECEIVER_ACTION_INTERSTITIALAD = PackageUtils.getPkgName() + ".interstitialad_action";
        NotificationActions.RECEIVER_INTERSAD_SHOW = PackageUtils.getPkgName() + ".intersad_show";
        NotificationActions.RECEIVER_INTERSAD_ERROR = PackageUtils.getPkgName() + ".intersad_error";
    }
}
