package com.zero.iad.core.constants;

import com.transsion.core.utils.AppUtil;

/**
 * Used to store notification actions
 */
public class NotificationActions {

    public static String RECEIVER_ACTION_INTERSTITIALAD;
    public static String RECEIVER_INTERSAD_SHOW;
    public static String RECEIVER_INTERSAD_ERROR;

    public static void initNotification() {
        NotificationActions.RECEIVER_ACTION_INTERSTITIALAD = AppUtil.getPkgName() + ".interstitialad_action";
        NotificationActions.RECEIVER_INTERSAD_SHOW = AppUtil.getPkgName() + ".intersad_show";
        NotificationActions.RECEIVER_INTERSAD_ERROR = AppUtil.getPkgName() + ".intersad_error";
    }
}
