/*
 * Keeps a list of registered activities so that all of them can be finished in one call.
 */
package com.weltatro.locationdetector.lib.utils;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivitiesManager {

	private static ActivitiesManager instance;

	private List<Activity> activitiesStack = new CopyOnWriteArrayList<Activity>();

	private ActivitiesManager() {

	}

	public static ActivitiesManager getInstance() {
		if (instance == null) {
			instance = new ActivitiesManager();
		}
		return instance;
	}

	public void addActivityToStack(Activity activity) {
		activitiesStack.add(activity);
	}

	public void finishAllActivities() {
		// Each finish is guarded so that one failure does not stop the rest; the list is emptied
		// afterwards.
		for (Activity activity : activitiesStack) {
			try {
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		activitiesStack.clear();
	}
}
