package com.weltatro.locationdetector.lib.utils;

public class StringUtils {

	/**
	 * True for null or a string of no characters.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
