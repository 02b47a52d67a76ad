/*
 * Turns accelerometer and magnetometer events into a compass heading in degrees and passes it to a
 * single listener. start stores the listener and registers one SensorEventListener for both
 * sensors. While a listener is set, each event from either sensor runs computeAzimuth, which
 * smooths that sensor's latest reading into shared arrays and derives the heading from a rotation
 * matrix once both sensors have reported. stop unregisters and drops the listener, so no heading
 * is delivered before start or after stop.
 */
package com.ixvirix.app.Sensors;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorCompass {
    /**
     * Receives headings from 0 up to, but not including, 360 degrees. It also receives 0 while
     * only one of the two sensors has reported.
     */
    public interface Listener {
        void onNewAzimuth(float azimuth);
    }

    /**
     * Filtered gravity and field vectors. They start at zero, so the first outputs are pulled
     * toward zero until the filter settles.
     */
    private final float[] mLastAccelerometer = new float[3];
    private final float[] mLastMagnetometer = new float[3];
    /**
     * Rotation matrix, plus azimuth, pitch and roll in radians. Both are reused on every event
     * instead of being allocated.
     */
    private final float[] mR = new float[9];
    private final float[] mOrientation = new float[3];
    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private final Sensor mMagnetometer;
    /**
     * Each flag stays false until its sensor has delivered at least one event. Until both are
     * true, the computed heading is 0.
     */
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    private Listener mSensorListener;

    /**
     * Shared by both sensors. With no listener set, events are dropped rather than filtered, so
     * the smoothed state only advances while started.
     */
    private final SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (mSensorListener != null) {
                mSensorListener.onNewAzimuth(computeAzimuth(event));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public SensorCompass(Activity activity) {
        mSensorManager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void start(Listener listener) {
        mSensorListener = listener;
        mSensorManager.registerListener(mListener, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(mListener, mMagnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Unregistering without naming a sensor removes mListener from both sensors at once. The
     * filtered arrays and set flags are kept, so a later start resumes from the old smoothed
     * values.
     */
    public void stop() {
        mSensorManager.unregisterListener(mListener);
        mSensorListener = null;
    }

    /**
     * Each call blends the event into the matching array as new = 0.9 * old + 0.1 * reading. For
     * example, old x 0 and reading 9.8 gives 0.98, and a second 9.8 gives 1.862. About 22 steady
     * events reach 90% of the value. Events from any other sensor change nothing but still return
     * a heading from the stored state.
     */
    public float computeAzimuth(SensorEvent event) {
        final float alpha = 0.9f;

        /* if the event is from the accelerometer, calculate a low pass filter with alpha to adjust only for gravity instead of linear acceleration */
        if (event.sensor == mAccelerometer) {
            mLastAccelerometer[0] = alpha * mLastAccelerometer[0] + (1 - alpha) * event.values[0];
            mLastAccelerometer[1] = alpha * mLastAccelerometer[1] + (1 - alpha) * event.values[1];
            mLastAccelerometer[2] = alpha * mLastAccelerometer[2] + (1 - alpha) * event.values[2];
            mLastAccelerometerSet = true;
        }
        /* if the event is from the magnetometer, smooth its readings with the same low pass filter */
        else if (event.sensor == mMagnetometer) {
            mLastMagnetometer[0] = alpha * mLastMagnetometer[0] + (1 - alpha) * event.values[0];
            mLastMagnetometer[1] = alpha * mLastMagnetometer[1] + (1 - alpha) * event.values[1];
            mLastMagnetometer[2] = alpha * mLastMagnetometer[2] + (1 - alpha) * event.values[2];
            mLastMagnetometerSet = true;
        }

        float azimuth = 0;

        if (mLastAccelerometerSet && mLastMagnetometerSet) {
            // Only the rotation matrix is needed, so the inclination output is passed as null.
            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);

            // orientation contains: azimuth, pitch and roll; add 360 to compensate for negative azimuth
            azimuth = (float) (Math.toDegrees(mOrientation[0]) + 360) % 360;
        }

        return azimuth;
    }
}
