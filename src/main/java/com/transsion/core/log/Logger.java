/*
 * Builder sets a tag and an enabled flag, and build freezes them into a Logger. Instance methods
 * only choose a priority and route through write, so overlapping names such as debug and log, or
 * error and logError, behave the same. The static d ignores the flag and logs under the caller's
 * tag.
 */
package com.transsion.core.log;

import android.util.Log;

/**
 * Tagged logger over android.util.Log: a static d(tag, msg) and instances made by Builder.
 */
public class Logger {

    private final String tag;
    private final boolean logEnabled;

    private Logger(Builder builder) {
        this.tag = builder.tag;
        this.logEnabled = builder.logEnabled;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    private void write(int priority, String msg) {
        if (logEnabled) {
            // Every message goes out under the builder's tag, and String.valueOf makes a null
            // message print as "null".
            Log.println(priority, tag, String.valueOf(msg));
        }
    }

    public void log(String msg) {
        write(Log.DEBUG, msg);
    }

    public void debug(String msg) {
        write(Log.DEBUG, msg);
    }

    public void info(String msg) {
        write(Log.INFO, msg);
    }

    public void error(String msg) {
        write(Log.ERROR, msg);
    }

    public void logInfo(String msg) {
        write(Log.INFO, msg);
    }

    public void logWarn(String msg) {
        write(Log.WARN, msg);
    }

    public void logError(String msg) {
        write(Log.ERROR, msg);
    }

    public void logJson(String json) {
        write(Log.DEBUG, json);
    }

    public void logData(String data) {
        write(Log.VERBOSE, data);
    }

    public static class Builder {
        private String tag = "Logger";
        private boolean logEnabled = true;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        /** No file log is written in this build; the flag is accepted for the callers. */
        public Builder setFileLogEnabled(boolean fileLogEnabled) {
            // The argument is ignored, so the built Logger is the same whichever value is passed.
            return this;
        }

        public Logger build() {
            return new Logger(this);
        }
    }
}
