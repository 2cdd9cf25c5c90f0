/*
 * Wraps a fixed market link in a command: executing it starts an ACTION_VIEW intent for that link
 * through the activity it was given.
 */
package com.weltatro.locationdetector.commands;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.weltatro.locationdetector.lib.commands.Command;

/**
 * Command that opens the market page of the full version.
 */
public class GotoFullApplicationCommandImpl implements Command {

	private Activity activity;

	public GotoFullApplicationCommandImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void execute() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.weltatro.locationdetector.advanced")));
	}
}
