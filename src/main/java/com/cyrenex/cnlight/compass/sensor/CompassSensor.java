/*
 * Turns orientation-sensor azimuth readings into a smoothly changing rotation angle for a
 * listener. The sensor callback only records the latest target heading, while a Handler runnable
 * reposted every 20 ms eases currentDegrees toward it and reports each change. initSensors must
 * run before start, because the runnable uses the interpolator it creates.
 */
package com.cyrenex.cnlight.compass.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;

public class CompassSensor {

    private Context mContext;
    private SensorCallbacks.RotationListener listener;

    /* sensor data */
    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Latest sensor heading, negated so a dial can turn against it, kept in [0, 360) by
     * normalizeDegrees.
     */
    private float targetDegrees;
    /**
     * Angle last reported to the listener; each tick moves it part of the way toward
     * targetDegrees.
     */
    private float currentDegrees;

    private AccelerateInterpolator interpolator;

    private final float smoothFactor = 1.0f;
    private boolean paused;

    /**
     * Created without a Looper, so it posts to the looper of the thread that builds this object,
     * and the listener is called on that thread.
     */
    protected final Handler mHandler = new Handler();

    public CompassSensor(Context context, SensorCallbacks.RotationListener listener) {
        mContext = context;
        this.listener = listener;
    }

    public void initSensors() {
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // A device without this sensor leaves sensor null; start and stop then skip registration
        // and the target stays at 0.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        interpolator = new AccelerateInterpolator();
    }

    public void start() {
        if (sensor != null) {
            sensorManager.registerListener(sensorListener, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        // The smoothing loop starts even when no sensor was found.
        mHandler.postDelayed(rotationRunnable, 20);
    }

    public void stop() {
        if (sensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] is the azimuth; e.g. 90 becomes -90, which normalizes to 270.
            targetDegrees = normalizeDegrees(event.values[0] * -1.0f);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    protected Runnable rotationRunnable = new Runnable() {
        @Override
        public void run() {
            // A paused tick returns without reposting, so the loop ends; clearing paused alone
            // does not restart it, start must be called again.
            if (paused) {
                return;
            }
            if (currentDegrees != targetDegrees) {
                float to = targetDegrees;
                // Picks the shorter way round: from 350 toward 10, to becomes 370, giving a gap of
                // +20 instead of -340.
                if (to - currentDegrees > 180.0f) {
                    to -= 360.0f;
                } else if (to - currentDegrees < -180.0f) {
                    to += 360.0f;
                }
                float deltaDegrees = to - currentDegrees;
                if (Math.abs(deltaDegrees) > 1.0f) {
                    deltaDegrees = deltaDegrees > 0.0f ? 1.0f : -1.0f;
                }
                // Moves by the gap times the interpolated fraction; the default
                // AccelerateInterpolator squares its input, so 0.3 gives 0.09, e.g. current 350
                // and to 370 give 351.8.
                currentDegrees = normalizeDegrees(currentDegrees +
                        ((to - currentDegrees) * interpolator
                                .getInterpolation(Math.abs(deltaDegrees) > 1.0f
                                        ? 0.4f : 0.3f)));
                if (listener != null) {
                    listener.onDegreesChanged(currentDegrees);
                }
            }
            // Reposting keeps the loop running every 20 ms until a paused tick ends it.
            mHandler.postDelayed(rotationRunnable, 20);
        }
    };

    private float normalizeDegrees(float degrees) {
        // Adding 720 keeps the remainder non-negative for inputs above -720, e.g. -90 gives 630 %
        // 360 = 270.
        return (degrees + 720) % 360;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
