/*
 * Declares the callback through which CompassSensor reports each smoothed heading.
 */
package com.cyrenex.cnlight.compass.sensor;

public interface SensorCallbacks {

    public static interface RotationListener {

        void onDegreesChanged(float degrees);
    }
}
