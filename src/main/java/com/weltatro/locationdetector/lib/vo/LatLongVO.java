package com.weltatro.locationdetector.lib.vo;

/**
 * A point as latitude and longitude in degrees.
 */
public class LatLongVO {

	private double latitude;

	private double longitude;

	public LatLongVO(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
