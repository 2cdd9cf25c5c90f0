package com.weltatro.locationdetector.ad;

/**
 * Ad types the configuration server can name.
 */
public enum AdType {
	NONE, BANNER
}
