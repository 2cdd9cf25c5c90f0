/*
 * Makes a new NorthDirectionPublisher for the given activity on every call.
 */
package com.weltatro.locationdetector.lib.geo;

import android.app.Activity;

public class NorthDirectionPublisherFactory {

	public static NorthDirectionPublisher createPublisher(Activity activity) {
		return new NorthDirectionPublisher(activity);
	}
}
