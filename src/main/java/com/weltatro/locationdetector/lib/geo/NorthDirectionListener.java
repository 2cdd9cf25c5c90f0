package com.weltatro.locationdetector.lib.geo;

/**
 * Told the device's azimuth and the compass sensor's accuracy.
 */
public interface NorthDirectionListener {

	/**
	 * @param northAzimuthDegree Angle between the device's top and magnetic north, clockwise.
	 */
	void northRotationChanged(float northAzimuthDegree);

	/**
	 * @param accuracy One of the SensorManager.SENSOR_STATUS_* values.
	 */
	void onAccuracyChanged(int accuracy);
}
