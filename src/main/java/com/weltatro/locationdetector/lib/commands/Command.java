package com.weltatro.locationdetector.lib.commands;

/**
 * An action of the user, made by a command factory.
 */
public interface Command {

	void execute();
}
