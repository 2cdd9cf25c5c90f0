package com.weltatro.locationdetector.lib.geo;

import android.location.Location;

/**
 * Distance and bearing between two points on the WGS84 ellipsoid.
 */
public class GeoCalculator {

	/**
	 * Distance in metres.
	 */
	public double getDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
		float[] results = new float[1];
		Location.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude, results);
		return results[0];
	}

	/**
	 * Initial bearing from the first point to the second, in degrees clockwise from north
	 * (-180 to 180).
	 */
	public double getRotation(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
		float[] results = new float[2];
		Location.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude, results);
		return results[1];
	}
}
