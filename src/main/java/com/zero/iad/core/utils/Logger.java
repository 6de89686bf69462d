/*
 * One eagerly created instance wraps a single LogUtils whose own switch is always on, so only
 * SdkConfig.isDebug decides the output, checked again on every call.
 */
package com.zero.iad.core.utils;

import com.transsion.core.log.LogUtils;
import com.zero.iad.core.config.SdkConfig;

/**
 * The SDK's log: writes only while SdkConfig is in debug mode, each tag prefixed with "TAD__".
 */
public class Logger {

    private static final Logger INSTANCE = new Logger();

    private final LogUtils log = new LogUtils.Builder().setTag("TAD").setLogSwitch(true).build();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void d(String tag, String msg) {
        if (SdkConfig.isDebug()) {
            // A tag of ImageCacheUtils is written as TAD__ImageCacheUtils; switching debug mode on
            // or off takes effect at the next call.
            log.d("TAD__" + tag, msg);
        }
    }

    public void w(String tag, String msg) {
        if (SdkConfig.isDebug()) {
            log.w("TAD__" + tag, msg);
        }
    }

    public void e(String tag, String msg) {
        if (SdkConfig.isDebug()) {
            log.e("TAD__" + tag, msg);
        }
    }
}
