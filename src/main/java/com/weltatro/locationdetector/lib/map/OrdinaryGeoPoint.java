package com.weltatro.locationdetector.lib.map;

import com.google.android.maps.GeoPoint;

/**
 * Class that provides easy creation of a GeoPoints, by converting values of real world coordinates of latitude and longitude
 * for double to integer.
 */
public class OrdinaryGeoPoint extends GeoPoint {
	
	/**
	 * Constructor. Creates Geo point and use parameters latitude and longitude for creation of parent class.
	 * 
	 * @param latitude Latitude coordinate.
	 * @param longitude Longitude coordinate.
	 */
	public OrdinaryGeoPoint(double latitude, double longitude){
		// GeoPoint takes microdegrees, and the cast truncates toward zero, e.g. 50.4501239 becomes
		// 50450123.
		super((int)(latitude*1E6), (int)(longitude*1E6));
	}
}
