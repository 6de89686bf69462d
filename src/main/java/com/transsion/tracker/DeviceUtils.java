package com.transsion.tracker;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.transsion.core.AppContext;

/**
 * Carrier fields of the device report: the SIM's mobile country code and the carrier name.
 */
class DeviceUtils {

    private static TelephonyManager telephony() {
        return (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    static String getMcc() {
        String operator = telephony().getSimOperator();
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    static String getCarrier() {
        String name = telephony().getSimOperatorName();
        return name == null ? "" : name;
    }
}
