/*
 * Callback receiving a diagnostic report as an event class, a code and a message.
 */
package com.transsion.athena.config;

public interface ReportListener {
    void report(int eventClass, int code, String message);
}
