package com.zero.iad.core.utils;

import com.transsion.core.log.LogUtils;
import com.zero.iad.core.config.SdkConfig;

/**
 * The ad SDK's log: written only while SdkConfig's debug flag is on.
 */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    private final LogUtils logger = new LogUtils.Builder()
            .setTag("TAdCore")
            .setLogSwitch(true)
            .setHeaderSwitch(true)
            .build();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public static Logger getLogger() {
        return INSTANCE;
    }

    public void d(String tag, String msg) {
        if (SdkConfig.isDebug()) {
            logger.d(tag, msg);
        }
    }

    public void w(String tag, String msg) {
        if (SdkConfig.isDebug()) {
            logger.w(tag, msg);
        }
    }

    public void e(String tag, String msg) {
        if (SdkConfig.isDebug()) {
            logger.e(tag, msg);
        }
    }
}
