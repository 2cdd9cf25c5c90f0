/*
 * Displays one saved location passed in through the intent, with its name and accuracy label, and
 * guides the user to it with a live distance readout and an arrow. The DistanceUpdater and
 * NavigateToLocationListener are each built once, on first use, from the location's coordinates
 * and then cached. onStart subscribes and starts them, and onStop unsubscribes and stops the same
 * cached instances. The coordinates are stored as strings and parsed with Double.parseDouble, so a
 * non-numeric value throws NumberFormatException when a helper is first built.
 */
package com.weltatro.locationdetector.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.DistanceUpdater;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.listeners.NavigateToLocationListener;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

public class NavigationActivity extends AdMenuExtendedActivity {

	/**
	 * Key for the intent extra that must hold a serializable LocationInfo; without it locationInfo
	 * is null and doOnCreate fails on the name lookup.
	 */
	public static final String LOCATION_INFO_EXTRA = "com.weltatro.locationdetector.advanced.activity.NavigationActivity.locationInfo";
	
	private LocationInfo locationInfo;
	
    private DistanceUpdater distanceUpdater;
	 
	private NavigateToLocationListener navigateToLocationListener;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_navigation);
        
        locationInfo = (LocationInfo)getIntent().getSerializableExtra(LOCATION_INFO_EXTRA);
        
        TextView nameField = (TextView)findViewById(R.id.nameField);
        // A null name falls back to the shared notDefined label rather than leaving the field
        // empty.
        nameField.setText(locationInfo.getName() != null ? locationInfo.getName() : getString(R.string.notDefined));
        
        updateLocationInfo();
        
        LinearLayout arrowLayout = (LinearLayout)findViewById(R.id.navigationArrowLayout);
        // This call builds the navigation listener on first use, so the arrow it returns is added
        // into the same layout that the listener was given.
        arrowLayout.addView(getNavigateToLocationListener().getArrow());
        
	}

	@Override
    protected void onStart() {
    	startNavigation();
		super.onStart(); 
	}

    @Override
    protected void onStop() {
    	stopNavigation();
    	super.onStop();
    }
    
    @Override
    public Integer getExceptMenuItemId() {
    	return null;
    }
    
    private void startNavigation(){
    	// The lazy getter returns the cached instance, so the subscriber removed in stopNavigation
    	// is the same object added here.
    	LocationPublisher.getInstance().addLocationSubscriber(getDistanceUpdater());
    	getNavigateToLocationListener().startNavigation();
    }
    
    private void stopNavigation(){
    	LocationPublisher.getInstance().removeLocationSubscriber(getDistanceUpdater());
    	getNavigateToLocationListener().stopNavigation();
    }
	
	private DistanceUpdater getDistanceUpdater(){
		if(distanceUpdater == null){
	        TextView distanceValue = (TextView)findViewById(R.id.distanceField);
	        TextView currentAccuracyField = (TextView)findViewById(R.id.currentAccuracy);
			// Latitude and longitude are parsed from strings; for example "52.5" becomes 52.5.
			// notDefined is passed as the text to use when a value is unknown.
			distanceUpdater = new DistanceUpdater(Double.parseDouble(locationInfo.getLatitude()), 
					                              Double.parseDouble(locationInfo.getLongitude()),
					                              distanceValue, currentAccuracyField,
					                              getString(R.string.notDefined));
		}
		return distanceUpdater;
	}  
	
	private NavigateToLocationListener getNavigateToLocationListener(){
		if(navigateToLocationListener == null){
			LinearLayout arrowLayout = (LinearLayout)findViewById(R.id.navigationArrowLayout);
			navigateToLocationListener = new NavigateToLocationListener(this, arrowLayout,
					           Double.parseDouble(locationInfo.getLatitude()),
					           Double.parseDouble(locationInfo.getLongitude()));
		}
		return navigateToLocationListener;
	}
	
    private void updateLocationInfo(){
        TextView locationAccuracyField = (TextView)findViewById(R.id.locationAccuracy);
        // The accuracy value comes from the stored location, not from the current GPS fix, which
        // the DistanceUpdater writes to currentAccuracyField.
        locationAccuracyField.setText(CommonUtils.getInstance().getAccuracyLabel(locationInfo.getAccuracy(), getString(R.string.notDefined)));
    }
}
