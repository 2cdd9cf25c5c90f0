package com.weltatro.locationdetector.lib.commands;

import com.weltatro.locationdetector.lib.utils.ActivitiesManager;

/**
 * Command that closes every screen the application opened.
 */
public class ExitCommandImpl implements Command {

	@Override
	public void execute() {
		ActivitiesManager.getInstance().finishAllActivities();
	}
}
