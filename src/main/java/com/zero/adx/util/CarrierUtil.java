package com.zero.adx.util;

import android.text.TextUtils;

import com.transsion.core.device.DeviceUtil;

/**
 * 获取通信运营商信息
 *
 */

public class CarrierUtil {

    private static final String TAG = "DeviceUtil";

    public static String getMcc() {
        String mcc = "";
        String imsi = DeviceUtil.getImsi();
        AdxLogger.getInstance().d(TAG, "imsi is " + imsi);
        // A null, empty or shorter IMSI returns "".
        if (!TextUtils.isEmpty(imsi) && imsi.length() >= 3) {
            // The first three IMSI digits are the mobile country code.
            mcc = imsi.substring(0, 3);
            AdxLogger.getInstance().d(TAG, "mcc is " + mcc);
        }

        return mcc;
    }

    public static String getMnc() {
        String mnc = "";
        String imsi = DeviceUtil.getImsi();
        AdxLogger.getInstance().d(TAG, "imsi is " + imsi);
        if (!TextUtils.isEmpty(imsi) && imsi.length() >= 6) {
            // The mobile network code follows the country code: three digits when the SIM
            // operator (country and network code) has six, else two. "" when the IMSI has fewer
            // than six characters.
            mnc = imsi.substring(3, DeviceUtil.getSimOperator().length() == 6 ? 6 : 5);
            AdxLogger.getInstance().d(TAG, "mnc is " + mnc);
        }

        return mnc;
    }

    public static String getCarrier() {
        // This returns the raw IMSI, not an operator name.
        return DeviceUtil.getImsi();
    }
}
