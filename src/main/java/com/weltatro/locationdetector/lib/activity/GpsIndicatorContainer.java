package com.weltatro.locationdetector.lib.activity;

import android.view.View;

/**
 * A screen holding the GPS indicator view.
 */
public interface GpsIndicatorContainer {

	View getGpsIndicator();
}
