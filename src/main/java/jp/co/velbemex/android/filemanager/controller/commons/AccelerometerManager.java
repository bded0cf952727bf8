/*
 * Registers itself with the sensor service at game rate while listening, and reports every reading
 * whose force exceeds the sensitivity threshold from SettingController. The threshold is read at
 * construction and again on each startListening, and setSavedValueSensitivity can change it in
 * between.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and calls onShake when the force, the acceleration beyond gravity,
 * passes the saved sensitivity. Events arrive on the main thread.
 */
public class AccelerometerManager implements SensorEventListener {

	private AccelerometerListener mListener;
	private Context mContext;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private boolean mIsListening = false;
	private int mSavedValueSensitivity;

	public AccelerometerManager(Context context, AccelerometerListener listener) {
		mContext = context;
		mListener = listener;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		mSavedValueSensitivity = SettingController.getSavedValueSensitivity(context);
	}

	public boolean isSupported() {
		return mSensor != null;
	}

	public boolean isListening() {
		return mIsListening;
	}

	public void startListening() {
		if (isSupported()) {
			mSavedValueSensitivity = SettingController.getSavedValueSensitivity(mContext);
			// The result of registerListener sets mIsListening, so a failed registration reads as
			// not listening.
			mIsListening = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stopListening() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		mIsListening = false;
	}

	public void setSavedValueSensitivity(int value) {
		mSavedValueSensitivity = value;
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Example: at rest the magnitude is about 9.81, so the force is near 0. A reading of (10,
		// 10, 0) has magnitude 14.14 and force about 4.33, which fires when the sensitivity is 4
		// or less.
		double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
		// Each event above the threshold calls onShake, so one shake can call it several times.
		if (force > mSavedValueSensitivity) {
			mListener.onShake();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
