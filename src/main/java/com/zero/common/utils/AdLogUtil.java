/*
 * One shared logger reached through Log(). The wrapped LogUtils is always switched on, so isDebug
 * is the only gate: it is false until setIsDebug(true), and until then d, w and e drop every
 * message.
 */
package com.zero.common.utils;

import com.transsion.core.log.LogUtils;

/**
 * The mediation SDK's log: written only while debug is on (TAdManager's debug flag).
 */
public class AdLogUtil {
    private static final AdLogUtil INSTANCE = new AdLogUtil();

    private final LogUtils logger = new LogUtils.Builder()
            .setTag("TAdSdk")
            .setLogSwitch(true)
            .setHeaderSwitch(true)
            .build();
    /**
     * Volatile, so a change made on one thread is seen at once by the threads that log.
     */
    private volatile boolean isDebug;

    public static AdLogUtil Log() {
        return INSTANCE;
    }

    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void d(String tag, String msg) {
        if (isDebug) {
            logger.d(tag, msg);
        }
    }

    public void w(String tag, String msg) {
        if (isDebug) {
            logger.w(tag, msg);
        }
    }

    public void e(String tag, String msg) {
        if (isDebug) {
            logger.e(tag, msg);
        }
    }
}
