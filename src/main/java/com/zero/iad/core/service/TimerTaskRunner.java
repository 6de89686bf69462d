/*
 * Fires a single delayed timeout. runTimerTask posts a Runnable that calls the listener's
 * onTimeout after scheduleTime millis (10000 by default). release removes all pending posts and
 * drops the listener, handler and task.
 */
package com.zero.iad.core.service;

import android.os.Handler;

public class TimerTaskRunner {

    private Runnable timerTask;
    private Handler handler;

    private int scheduleTime = 10000;

    private TimerListener listener;

    public void setScheduleTime(int time) {
        this.scheduleTime = time;
    }

    public TimerTaskRunner() {
        handler = new Handler();
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public void runTimerTask() {
        if (handler == null) {
            handler = new Handler();
        }

        if (timerTask == null) {

            timerTask = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTimeout();
                    }
                }
            };
        }

        // Earlier posts are not removed, so two calls before the delay ends produce two timeouts.
        handler.postDelayed(timerTask, scheduleTime);
    }

    /**
     * After release, runTimerTask creates a new handler and task, but the listener must be set
     * again.
     */
    public void release() {
        listener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        timerTask = null;
    }

    public interface TimerListener {

        void onTimeout();

    }
}
