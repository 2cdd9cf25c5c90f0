/*
 * Compass screen that rotates the compass image through a NorthNavigationListener, which runs only
 * while the activity is visible: it starts in onStart and stops in onStop.
 */
package com.weltatro.locationdetector.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.lib.listeners.NorthNavigationListener;

public class CompassActivity extends AdMenuExtendedActivity {

	private NorthNavigationListener northNavigationListener;

	@Override
	public Integer getExceptMenuItemId() {
		//return the except string id for menu
		return R.string.gotoCompass;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		//set activity main view layout
		setContentView(R.layout.activity_compass);
	}

	@Override
	protected void onStart() {
		getNorthNavigationListener().startNavigation();
		super.onStart();
	}

	@Override
	protected void onStop() {
		getNorthNavigationListener().stopNavigation();
		super.onStop();
	}

	/**
	 * Created lazily so findViewById runs after doOnCreate has set the layout; later calls reuse
	 * the same listener, so start and stop act on one instance.
	 */
	private NorthNavigationListener getNorthNavigationListener() {
		if (northNavigationListener == null) {
			ImageView imageView = (ImageView) findViewById(R.id.compassImage);
			northNavigationListener = new NorthNavigationListener(this, imageView);
		}
		return northNavigationListener;
	}
}
