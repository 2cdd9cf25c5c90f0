/*
 * Configuration screen built on the shared configuration base: it supplies the demo navigation
 * initializer and a store link for rating, and adds a keep-screen-on checkbox. The checkbox shows
 * the stored value, but any toggle unchecks it and shows the onlyAdvancedVersion message.
 */
package com.weltatro.locationdetector.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.lib.activity.AbstractAppCommonConfigurationActivity;
import com.weltatro.locationdetector.lib.activity.ActivityInitializer;

public class AppCommonConfigurationActivity extends AbstractAppCommonConfigurationActivity {

	private CheckBox screenOnCheckBox;

	@Override
	protected ActivityInitializer getActivityInitializer() {
		return new DemoActivityInitializer();
	}

	@Override
	protected String getRateApplicationUrl() {
		return "market://details?id=com.weltatro.locationdetector";
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		screenOnCheckBox = (CheckBox)findViewById(R.id.screenOnCheckBox);
		// Set before the listener is attached, so loading the stored value does not trigger the
		// message.
		screenOnCheckBox.setChecked(getAppCommonConfigEntity().isKeepScreenOn());

		screenOnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				screenOnCheckBox.setChecked(false);
				Toast.makeText(AppCommonConfigurationActivity.this, getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
