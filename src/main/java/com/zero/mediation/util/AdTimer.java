/*
 * One Runnable is posted on a Handler of the main looper, so the listener always runs on the main
 * thread. runTimerTask reads scheduleTime when it posts, while the listener is read only when the
 * task runs.
 */
package com.zero.mediation.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A load's timeout: runTimerTask calls the listener on the main thread after the schedule time
 * unless resetTimerTask cancels it first.
 */
public class AdTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimeOutListener timeOutListener;
    private int scheduleTime;
    private final Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            if (timeOutListener != null) {
                timeOutListener.isTimeOut();
            }
        }
    };

    public void setTimeOutListener(TimeOutListener timeOutListener) {
        this.timeOutListener = timeOutListener;
    }

    /** Milliseconds. */
    public void setScheduleTime(int scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public void runTimerTask() {
        handler.postDelayed(timeOutTask, scheduleTime);
    }

    /**
     * Removes every pending post of the task, so one call undoes several runTimerTask calls; a
     * task that already ran is not affected.
     */
    public void resetTimerTask() {
        handler.removeCallbacks(timeOutTask);
    }

    public interface TimeOutListener {
        void isTimeOut();
    }
}
