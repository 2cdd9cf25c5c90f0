/*
 * Hands out one shared GeoCalculator, created when the class loads.
 */
package com.weltatro.locationdetector.lib.geo;

public class GeoCalculatorFactory {

	private static final GeoCalculator DEFAULT_CALCULATOR = new GeoCalculator();

	public static GeoCalculator getDefaultCalculator() {
		return DEFAULT_CALCULATOR;
	}
}
