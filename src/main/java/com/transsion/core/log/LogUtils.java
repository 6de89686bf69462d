/*
 * Builder collects a tag and two switches, and build copies them into an immutable LogUtils. Every
 * instance method funnels into write, which drops the message when logSwitch is off, otherwise
 * adds the header and any stack trace, then prints at the chosen priority. The static error
 * bypasses both switches and always logs.
 */
package com.transsion.core.log;

import android.util.Log;

/**
 * Switchable logger over android.util.Log; with the header switch on, each message is prefixed
 * by the builder's tag.
 */
public class LogUtils {

    private final String tag;
    private final boolean logSwitch;
    private final boolean headerSwitch;

    private LogUtils(Builder builder) {
        tag = builder.tag;
        logSwitch = builder.logSwitch;
        headerSwitch = builder.headerSwitch;
    }

    public static void error(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.e(tag, String.valueOf(msg));
    }

    private void write(int priority, String tag, String msg, Throwable throwable) {
        if (!logSwitch) {
            return;
        }
        // The header uses the builder's tag while Log.println uses the caller's tag. For example,
        // with builder tag "Ads", the call d("Net", "ok") prints "[Ads] ok" under the tag "Net". A
        // null msg shows as "null" in both branches.
        String text = headerSwitch ? "[" + this.tag + "] " + msg : String.valueOf(msg);
        if (throwable != null) {
            // Log.getStackTraceString returns an empty string for some throwables, such as
            // UnknownHostException, so the text can end with a bare newline.
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, text);
    }

    public void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public void d(String tag, String msg, Throwable throwable) {
        write(Log.DEBUG, tag, msg, throwable);
    }

    public void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public void e(String tag, String msg, Throwable throwable) {
        write(Log.ERROR, tag, msg, throwable);
    }

    public void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public void i(String tag, String msg, Throwable throwable) {
        write(Log.INFO, tag, msg, throwable);
    }

    public void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public void v(String tag, String msg, Throwable throwable) {
        write(Log.VERBOSE, tag, msg, throwable);
    }

    public void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public void w(String tag, String msg, Throwable throwable) {
        write(Log.WARN, tag, msg, throwable);
    }

    public static class Builder {
        private String tag = "LogUtils";
        private boolean logSwitch = true;
        private boolean headerSwitch = false;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public Builder setHeaderSwitch(boolean headerSwitch) {
            this.headerSwitch = headerSwitch;
            return this;
        }

        public LogUtils build() {
            return new LogUtils(this);
        }
    }
}
