/*
 * Checks that AccelerometerManager calls onShake only for readings past the saved sensitivity, and
 * only between startListening and stopListening. Sensor events are pushed through Robolectric's
 * shadow SensorManager, and the anonymous listener counts calls in mShakes.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerManagerTest {
	/**
	 * Number of onShake calls received; each test instance starts it at zero.
	 */
	private int mShakes;

	@Test
	public void shakesPastTheSensitivitySavedBeforeListeningStarts() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		AccelerometerManager manager = new AccelerometerManager(context, new AccelerometerListener() {
			public void onShake() {
				mShakes++;
			}
		});
		// The sensitivity is saved after the manager is built but before startListening, and it is
		// in effect, so it is read no earlier than when listening starts.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("key_sensitivity_saved_value", 30).commit();
		manager.startListening();

		float g = SensorManager.GRAVITY_EARTH;
		// With sensitivity 30: rest gives no shake, g + 29 stays under the limit and g + 31 passes
		// it, so exactly one shake is counted.
		float[][] forces = { { 0, 0, g }, { 0, 0, g + 29 }, { 0, 0, g + 31 } };
		for (float[] values : forces) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(values).setTimestamp(1).build());
		}
		assertEquals(1, mShakes);

		// After stopListening even a strong reading (g + 40) is not delivered.
		manager.stopListening();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, g + 40 }).setTimestamp(2).build());
		assertEquals(1, mShakes);
	}
}
