package com.weltatro.locationdetector.lib.map;

import com.weltatro.locationdetector.lib.entity.LocationInfo;

/**
 * Told what the user does with points on the map.
 */
public interface LocationPointCreatorListener {

	/**
	 * The user asks to save the point.
	 */
	void onLocationAdd(LocationInfo point);

	/**
	 * The user asks to navigate to the point.
	 */
	void onLocationNavigate(LocationInfo point);

	/**
	 * The temporary point was placed, or removed (null).
	 */
	default void onLocationChange(LocationInfo point) {
	}

	/**
	 * The info window of a saved location's marker was tapped.
	 */
	default void onLocationTap(LocationInfo location) {
	}
}
