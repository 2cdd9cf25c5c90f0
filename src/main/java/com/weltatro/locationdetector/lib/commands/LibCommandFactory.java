/*
 * Static creators that wrap each library action in a Command, so a screen can build an action with
 * its arguments now and call execute later; the creators pass on what each command needs and keep
 * no state of their own.
 */
package com.weltatro.locationdetector.lib.commands;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

/**
 * Makes the library's commands.
 */
public class LibCommandFactory {

	/**
	 * Protected rather than private so the application's CommandFactory can extend this class and
	 * reach the same static creators through its own name.
	 */
	protected LibCommandFactory() {

	}

	public static Command createGotoActivityCommand(Activity activity, Intent intent) {
		return new GotoActiviyCommandImpl(activity, intent);
	}

	public static Command createExitCommand() {
		return new ExitCommandImpl();
	}

	/**
	 * showMessage decides only whether the saved toast appears; the wait-for-detection toast still
	 * shows whenever a coordinate is missing.
	 */
	public static Command createSaveLocationCommand(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO, boolean showMessage) {
		return new SaveLocationCommandImpl(context, locationInfo, locationInfoDAO, showMessage);
	}

	public static Command createModifyLocationCommand(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO) {
		return new ModifyLocationCommandImpl(context, locationInfo, locationInfoDAO);
	}

	/**
	 * @param adapter The list's adapter, or null when no list shows the location.
	 * @param position Row of the location in the adapter.
	 */
	public static Command createDeleteLocationCommand(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO, ArrayAdapter<LocationInfo> adapter, int position) {
		return new DeleteLocationCommandImpl(context, locationInfo, locationInfoDAO, adapter, position);
	}

	/**
	 * Returns a command that opens a chooser for sending the location's name and coordinates as
	 * text.
	 */
	public static Command createShareLocationInfo(Activity activity, LocationInfo locationInfo) {
		return new ShareLocationCommandImpl(activity, locationInfo);
	}

	public static Command createGotoTabCommand(int textId) {
		return new GotoTabCommandImpl(textId);
	}

	public static Command createClaimSights(Activity activity, LocationInfo locationInfo) {
		return new ClaimSightsCommandImpl(activity, locationInfo);
	}
}
