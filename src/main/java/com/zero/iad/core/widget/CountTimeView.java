/*
 * A text view styled as a rounded, translucent badge that counts down whole seconds with a
 * CountdownTimer. It sends tap, start and end to one CountDownTimerListener. setStartTime sets the
 * length and shows it at once; start replaces any running timer and cancel stops it. A tap does
 * not stop the timer, so the caller must call cancel when the user skips.
 */
package com.zero.iad.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zero.iad.core.service.CountdownTimer;

/**
 * The countdown of a full-screen ad: shows the seconds left and "Skip". A tap is the skip, and the
 * end of the time is reported as finish. Create it on the main thread (its timer posts there).
 */
public class CountTimeView extends TextView {

    private int startTime = 5;
    private CountDownTimerListener listener;
    private CountdownTimer timer;

    public CountTimeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(40);
        setBackground(background);
        // The listener field is read when the tap happens, so a listener set after construction
        // still receives clicks.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    /**
     * Seconds of the countdown.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
        showSeconds(startTime);
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Stopping the previous timer first keeps a single countdown running even when start is
        // called twice.
        cancel();
        if (listener != null) {
            listener.onStart();
        }
        timer = new CountdownTimer(startTime * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the label never shows 0 before onFinish: 4200 ms shows 5 and 4000
                // ms shows 4.
                showSeconds((int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                showSeconds(0);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field turns a second cancel into a no-op.
            timer = null;
        }
    }

    private void showSeconds(int seconds) {
        setText(seconds + "s Skip");
    }

    public interface CountDownTimerListener {
        void onStart();

        void onFinish();

        void onClick();
    }
}
