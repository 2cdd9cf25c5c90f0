/*
 * Turns accelerometer and magnetic field readings into a compass azimuth in degrees and passes it
 * to each added listener, along with changes in the magnetic sensor's accuracy. startListening
 * registers both sensors at UI rate only when the device has both; stopListening unregisters this
 * object from every sensor. The last reading of each sensor is kept, so once both have reported,
 * every further event publishes an azimuth.
 */
package com.weltatro.locationdetector.lib.geo;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Works out the azimuth from the accelerometer and the magnetic field sensor and tells it to its
 * listeners, with the magnetic sensor's accuracy.
 */
public class NorthDirectionPublisher implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magneticField;
	/**
	 * Last reading of each sensor, null until that sensor first reports. A rotation matrix needs
	 * both.
	 */
	private float[] gravity;
	private float[] geomagnetic;
	/**
	 * Copy-on-write, so a listener can be added while an event is being delivered without
	 * disturbing the loop.
	 */
	private List<NorthDirectionListener> listeners = new CopyOnWriteArrayList<NorthDirectionListener>();

	public NorthDirectionPublisher(Activity activity) {
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	public void addListener(NorthDirectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * False where the device lacks one of the two sensors.
	 */
	public boolean hasSensors() {
		return accelerometer != null && magneticField != null;
	}

	public void startListening() {
		if (hasSensors()) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stopListening() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The values array is copied rather than kept, since it belongs to the event object.
			gravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		if (gravity != null && geomagnetic != null) {
			float[] rotation = new float[9];
			// getRotationMatrix returns false when the two readings cannot yield a matrix, such as
			// in free fall; no azimuth is sent then.
			if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
				float[] orientation = new float[3];
				SensorManager.getOrientation(rotation, orientation);
				// orientation[0] is the azimuth in radians, from -π to π. After conversion it runs
				// from -180 to 180; for example, π/2 becomes 90, which is east.
				float azimuth = (float) Math.toDegrees(orientation[0]);
				for (NorthDirectionListener listener : listeners) {
					listener.northRotationChanged(azimuth);
				}
			}
		}
	}

	/**
	 * The magnetic field sensor's accuracy tells whether the compass needs calibrating.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			for (NorthDirectionListener listener : listeners) {
				listener.onAccuracyChanged(accuracy);
			}
		}
	}
}
