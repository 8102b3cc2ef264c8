/*
 * Turns accelerometer readings into shake events. Each accepted sample is compared with the
 * previous accepted one, and when the change in acceleration per elapsed time reaches the
 * threshold, the registered OnShakeListener is called. The first sample after start() only seeds
 * the reference values. Listening begins in the constructor and keeps running until stop().
 */
package com.veltanex.spuu.activity.shack;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：监听加速度传感器，两次采样之间加速度变化的速度超过阈值就算摇了一次。
 * 创建即开始监听；stop() 停止，start() 重新开始。
 */
public class ShakeListener implements SensorEventListener {

	/** 两次比较之间至少间隔的时间（毫秒），太密的采样跳过 */
	private static final int UPDATE_INTERVAL_TIME = 70;
	/** 速度阈值：加速度变化量(m/s²) / 间隔(ms) * 10000 */
	private static final int SPEED_SHRESHOLD = 3000;

	private final Context mContext;
	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;

	private boolean hasLast = false;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime; // 采样时间，毫秒

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context c) {
		mContext = c;
		start();
	}

	public void start() {
		// If the device has no accelerometer, nothing is registered and no shake is ever reported.
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			hasLast = false;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Event timestamps are in nanoseconds; dividing by 1,000,000 gives milliseconds.
		long currentUpdateTime = event.timestamp / 1000000L;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (!hasLast) {
			hasLast = true;
			lastUpdateTime = currentUpdateTime;
			lastX = x;
			lastY = y;
			lastZ = z;
			return;
		}
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Skipped samples do not move the reference, so the next check spans from the last
		// accepted sample.
		if (timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastUpdateTime = currentUpdateTime;
		lastX = x;
		lastY = y;
		lastZ = z;

		// Worked example: a change of 30 m/s² over 100 ms gives 30 / 100 * 10000 = 3000, which
		// triggers; the same change over 200 ms gives 1500 and does not.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
				/ timeInterval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
