package com.weltatro.locationdetector.lib.activity;

import java.util.List;

/**
 * A screen with the goto and menu dialogs.
 */
public interface MenuExtendedActivity {

	List<String> getMenuItems();

	void onMenuItemSelected(String value);

	/**
	 * The goto item of this screen, left out of the goto dialog, or null.
	 */
	Integer getExceptMenuItemId();
}
