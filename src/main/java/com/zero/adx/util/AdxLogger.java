/*
 * A process-wide singleton that filters log calls by level and, only when TAdManager.isDebug() is
 * true, writes them through a LogUtils instance with headers switched on. The d, w and e methods
 * each call log, which calls logWithThrowable, where the level check, the tag prefix and the
 * switch that picks the LogUtils method all happen. The caller's tag is combined with the fixed
 * "ADX" tag, and error messages get extra markers around them.
 */
package com.zero.adx.util;

import android.util.Log;

import com.transsion.core.log.LogUtils;
import com.zero.adx.config.TAdManager;

public class AdxLogger {

    private static AdxLogger instance = null;
    private final String tag = "ADX";

    /**
     * The threshold used by shouldLog. It is Log.VERBOSE, the lowest of Android's priority
     * constants, and nothing in this class changes it, so every standard level passes the check.
     */
    private int mLoggingLevel = Log.VERBOSE;

    private final LogUtils logger;

    private AdxLogger() {
        logger = new LogUtils.Builder()
                .setTag("ObjectLogUtils")
                .setLogSwitch(true)
                .setHeaderSwitch(true)
                .build();
    }

    /**
     * The single instance is built lazily on the first call. Because the whole method is
     * synchronized, concurrent first calls still create only one logger.
     */
    public static synchronized AdxLogger getInstance() {
        if (null == instance) {
            synchronized (AdxLogger.class) {
                if (null == instance) {
                    instance = new AdxLogger();
                }
            }
        }
        return instance;
    }

    private boolean shouldLog(int level) {
        return level >= mLoggingLevel;
    }

    public void log(int level, String tag, String msg) {
        logWithThrowable(level, tag, msg, null);
    }

    /**
     * Output needs two things: the level must reach mLoggingLevel and debug mode must be on. Any
     * level that no case matches, such as Log.ASSERT, is dropped silently. The throwable may be
     * null, and then the two-argument LogUtils call is used.
     */
    public void logWithThrowable(int level, String tag, String msg, Throwable throwable) {
        if (!shouldLog(level)) {
            return;
        }

        if (TAdManager.isDebug()) {
            // This changes only the local parameter. A caller tag "Net" is logged as "ADX__Net".
            tag = this.tag + "__" + tag;
            switch (level) {
                case Log.DEBUG:
                    if (null != throwable) {
                        logger.d(tag, msg, throwable);
                    } else {
                        logger.d(tag, msg);
                    }
                    break;
                case Log.ERROR:
                    if (null != throwable) {
                        logger.e(tag, msg, throwable);
                    } else {
                        logger.e(tag, msg);
                    }
                    break;
                case Log.INFO:
                    if (null != throwable) {
                        logger.i(tag, msg, throwable);
                    } else {
                        logger.i(tag, msg);
                    }
                    break;
                case Log.VERBOSE:
                    if (null != throwable) {
                        logger.v(tag, msg, throwable);
                    } else {
                        logger.v(tag, msg);
                    }
                    break;
                case Log.WARN:
                    if (null != throwable) {
                        logger.w(tag, msg, throwable);
                    } else {
                        logger.w(tag, msg);
                    }
                    break;
            }
        }
    }

    public void d(String tag, String message) {
        this.log(Log.DEBUG, tag, message);
    }

    public void w(String tag, String message) {
        this.log(Log.WARN, tag, message);
    }

    public void e(String tag, String message) {
        // Error text is wrapped in six asterisks on each side, so "fail" is logged as
        // "******fail******".
        this.log(Log.ERROR, tag, "******" + message + "******");
    }
}
