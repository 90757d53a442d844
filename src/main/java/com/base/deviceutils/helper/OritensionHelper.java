/*
 * Lazily creates one process-wide instance that listens to the gravity sensor and keeps its latest
 * x, y and z components. getOrientation stops the listener and formats those components as three
 * rounded angles. Readings are therefore taken only until the first call, and later calls format
 * the same frozen values.
 */
package com.base.deviceutils.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * @function oritension get
 **/
public class OritensionHelper {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance.
     */
    private static volatile OritensionHelper INSTANCE = null;
    private SensorManager sensorManager = null;
    private SensorEventListener sensorEventListener;
    private Context context;
    //three angle
    private float angleX = -1;
    private float angleY = -1;
    private float angleZ = -1;
    /**
     * Keeps the application context so the long-lived instance holds no Activity. It registers at
     * construction, so sampling starts with the first getInstance call.
     */
    private OritensionHelper(Context context) {
        this.context = context.getApplicationContext();
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        registerGravitySensor();
    }

    /**
     * The context argument is used only on the first call; later calls ignore it.
     */
    public static OritensionHelper getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (OritensionHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OritensionHelper(context);
                }
            }
        }
        return INSTANCE;
    }

    public String getOrientation() {
        unRegisterGravitySensor();
        // angleX stays at -1 until a sensor event arrives, so no event yet, or no gravity sensor
        // at all, yields "unknown".
        if (angleX != -1) {
            StringBuilder oritensionbuider = new StringBuilder();
            oritensionbuider.append(getAngle(angleX)).append(",").
                    append(getAngle(angleY)).append(",").append(getAngle(angleZ));
            return oritensionbuider.toString();
        }
        return "unknown";

    }

    private void registerGravitySensor() {
        try {
            if (sensorManager == null) {
                return;
            }
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if (sensor == null) {
                return;
            }
            sensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    angleX = event.values[0];
                    angleY = event.values[1];
                    angleZ = event.values[2];
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };

            // The third argument is the sampling period in microseconds, here 60 ms.
            sensorManager.registerListener(sensorEventListener, sensor, 60000);
        } catch (Exception e) {
           
        }
    }

    private void unRegisterGravitySensor() {
        try {
            if (null != sensorManager) {
                if (null != sensorEventListener)
                    sensorManager.unregisterListener(sensorEventListener);
            }
        } catch (Exception e) {
           
        }
    }

    /**
     * Drops the sign, divides by 0.980665, rounds, and multiplies by 18. For example, 9.80665
     * gives 10 × 18 = 180, and 4.9 gives round(4.997) = 5, so 90.
     */
    private String getAngle(float f) {
        return String.valueOf(Math.round(Math.abs(f) / 0.980665) * 18);
    }
}
