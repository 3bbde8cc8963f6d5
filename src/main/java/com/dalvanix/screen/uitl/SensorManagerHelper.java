/*
 * Detects shakes from the accelerometer. The constructor registers this object with the sensor
 * service at game rate, so detection starts as soon as it is built, and stop() unregisters it.
 * onSensorChanged keeps at most one sample per 70 ms and compares each kept sample with the
 * previous one. A change above the threshold calls the OnShakeListener, if one is set.
 */
package com.dalvanix.screen.uitl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测
 */
public class SensorManagerHelper implements SensorEventListener {

    // 两次采样间加速度变化的阈值 (m/s²)
    private static final float SHAKE_THRESHOLD = 15f;
    // 两次采样的最小间隔 (ms)
    private static final long UPDATE_INTERVAL = 70;

    private SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;

    /**
     * Zero means no sample has been kept yet; the first reading is stored without a comparison,
     * because mLastX/Y/Z are still zero.
     */
    private long mLastUpdateTime;
    private float mLastX;
    private float mLastY;
    private float mLastZ;

    public SensorManagerHelper(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.mOnShakeListener = onShakeListener;
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        // Events within UPDATE_INTERVAL of the last kept sample are dropped, so each delta spans
        // at least 70 ms.
        if (currentTime - mLastUpdateTime < UPDATE_INTERVAL) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        boolean first = mLastUpdateTime == 0;
        float deltaX = x - mLastX;
        float deltaY = y - mLastY;
        float deltaZ = z - mLastZ;
        mLastUpdateTime = currentTime;
        mLastX = x;
        mLastY = y;
        mLastZ = z;
        if (first) {
            return;
        }
        // Length of the change vector. For example, (12, 9, 0) gives sqrt(144 + 81) = 15, which is
        // not above 15, so nothing fires; (12, 10, 0) gives about 15.6 and calls onShake.
        double delta = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        if (delta > SHAKE_THRESHOLD && mOnShakeListener != null) {
            mOnShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnShakeListener {
        void onShake();
    }
}
