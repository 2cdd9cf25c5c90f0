package com.weltatro.locationdetector.activity;

import com.weltatro.locationdetector.lib.activity.AbstractMenuExtendedActivity;
import com.weltatro.locationdetector.lib.activity.ActivityInitializer;

/**
 * Base of the application's screens: the demo version's goto and menu dialogs.
 */
public abstract class AdMenuExtendedActivity extends AbstractMenuExtendedActivity {

	@Override
	protected ActivityInitializer getActivityInitializer() {
		return new DemoActivityInitializer();
	}

	@Override
	protected String getRateApplicationUrl() {
		return "market://details?id=com.weltatro.locationdetector";
	}
}
