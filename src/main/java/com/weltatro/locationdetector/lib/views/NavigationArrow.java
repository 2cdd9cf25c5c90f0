package com.weltatro.locationdetector.lib.views;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.weltatro.locationdetector.lib.R;

/**
 * The arrow that points at the navigation target; it is added to the arrow layout.
 */
public class NavigationArrow extends ImageView {

	public NavigationArrow(Activity activity, View arrowLayout) {
		super(activity);
		setImageResource(R.drawable.ic_navigation_arrow);
	}

	/**
	 * Turns the arrow to the given angle, clockwise from the top of the screen.
	 */
	public void applyRotation(float degrees) {
		setRotation(degrees);
	}
}
