/*
 * Builds a plain-text send intent with the location's name as the subject and a body formatted
 * from its name and coordinates, and shows it through a chooser.
 */
package com.weltatro.locationdetector.lib.commands;

import android.app.Activity;
import android.content.Intent;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

/**
 * Command that offers the location's name and coordinates to the apps that send text.
 */
public class ShareLocationCommandImpl implements Command {

	private Activity activity;
	private LocationInfo locationInfo;

	public ShareLocationCommandImpl(Activity activity, LocationInfo locationInfo) {
		this.activity = activity;
		this.locationInfo = locationInfo;
	}

	@Override
	public void execute() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, locationInfo.getName());
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.shareLocationText,
				locationInfo.getName(), locationInfo.getLatitude(), locationInfo.getLongitude()));
		// A chooser with its own title lets the user pick the sending app each time, rather than a
		// default app being used.
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.shareLocationTitle)));
	}
}
