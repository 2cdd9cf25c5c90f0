/*
 * Builds a geo URI from a location's stored coordinate text plus a query for sights, then starts a
 * view intent with it.
 */
package com.weltatro.locationdetector.lib.commands;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.weltatro.locationdetector.lib.entity.LocationInfo;

/**
 * Command that asks a map application for sights around the location.
 */
public class ClaimSightsCommandImpl implements Command {

	private Activity activity;
	private LocationInfo locationInfo;

	public ClaimSightsCommandImpl(Activity activity, LocationInfo locationInfo) {
		this.activity = activity;
		this.locationInfo = locationInfo;
	}

	@Override
	public void execute() {
		// The coordinate strings go in unchanged, e.g. latitude 48.2 and longitude 16.37 give
		// geo:48.2,16.37?q=sights.
		Uri uri = Uri.parse(String.format("geo:%s,%s?q=%s", locationInfo.getLatitude(), locationInfo.getLongitude(), Uri.encode("sights")));
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
