/*
 * Adds one application command to the static creators inherited from the library factory, so
 * callers build every command through static calls on this class.
 */
package com.weltatro.locationdetector.commands;

import android.app.Activity;

import com.weltatro.locationdetector.lib.commands.Command;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;

/**
 * Makes the application's commands; the library's ones are inherited.
 */
public class CommandFactory extends LibCommandFactory {

	/**
	 * Protected rather than private, matching the library factory, because the class is only used
	 * through its static methods.
	 */
	protected CommandFactory() {

	}

	public static Command createGotoFullApplicationCommand(Activity activity) {
		return new GotoFullApplicationCommandImpl(activity);
	}
}
