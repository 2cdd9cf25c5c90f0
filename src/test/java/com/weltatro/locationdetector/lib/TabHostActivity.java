/*
 * Hosts five library fragments as action-bar tabs and ties one location listener to the resume and
 * pause callbacks. onCreate hands this activity to the LocationPublisher and ActionBarTabManager
 * singletons before any tab is added, then builds the tab bar once all five are registered.
 * onResume starts a listener and keeps it, so onPause stops that same instance before the activity
 * pauses.
 */
package com.weltatro.locationdetector.lib;

import android.app.ActionBar;
import android.app.Activity;
import android.location.LocationListener;
import android.os.Bundle;

import com.weltatro.locationdetector.lib.fragments.ListLocationsFragment;
import com.weltatro.locationdetector.lib.fragments.LocationDetectorFragment;
import com.weltatro.locationdetector.lib.fragments.ModifyLocationFragment;
import com.weltatro.locationdetector.lib.fragments.NavigationFragment;
import com.weltatro.locationdetector.lib.fragments.ShowOnMapFragment;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

/**
 * A caller hosting the library's fragments in action-bar tabs.
 */
public class TabHostActivity extends Activity {

    /**
     * Null until the first onResume, and replaced on every resume.
     */
    private LocationListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationPublisher.getInstance().setContext(this);
        ActionBarTabManager tabs = ActionBarTabManager.getInstance();
        tabs.setActivity(this);
        // The action bar shows tabs only in this navigation mode.
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        tabs.addTab(R.string.gotoDetectorScreen, LocationDetectorFragment.class, true, false, null);
        tabs.addTab(R.string.gotoLocationList, ListLocationsFragment.class, true, false, null);
        tabs.addTab(R.string.gotoModify, ModifyLocationFragment.class, false, true, null);
        tabs.addTab(R.string.gotoNavigation, NavigationFragment.class, false, true, null);
        tabs.addTab(R.string.gotoMap, ShowOnMapFragment.class, false, true, null);
        tabs.build(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        listener = LocationPublisher.getInstance().startListener();
    }

    @Override
    protected void onPause() {
        LocationPublisher.getInstance().stopListener(listener);
        super.onPause();
    }
}
