package com.weltatro.locationdetector.lib.utils;

/**
 * Told by ActionBarTabManager which tab was selected, by its text.
 */
public interface ProcessTabSelection {

	void onTabSelected(String tabText);
}
