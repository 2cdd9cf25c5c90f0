package com.weltatro.locationdetector.lib.commands;

import android.app.Activity;
import android.content.Intent;

import com.weltatro.locationdetector.lib.utils.ActivitiesManager;

/**
 * Command that should go to the definite activity.
 */
public class GotoActiviyCommandImpl implements Command {
	/**
	 * Current activity.
	 */
	private Activity activity;
	
	/**
	 * Intent specified to navigate to the another activity.
	 */
	private Intent intent;

	/**
	 * Constructor. Initializes activity of current application and intent specified to run the new activity.
	 * 
	 * @param activity Current activity.
	 * @param intent Intent specified to navigate to the another activity.
	 */
	public GotoActiviyCommandImpl(Activity activity, Intent intent){
		this.activity = activity;
		this.intent = intent;
	}

	/**
	 * @see Command#execute()
	 */
	@Override
	public void execute() {
		// The current activity, not the target, is handed to the activities manager, and only
		// after the start request has been made.
		activity.startActivity(intent);
		ActivitiesManager.getInstance().addActivityToStack(activity);
	}
}
