package com.weltatro.locationdetector.lib.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the navigation notification: it only brings the app back to the front.
 */
public class FakeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
