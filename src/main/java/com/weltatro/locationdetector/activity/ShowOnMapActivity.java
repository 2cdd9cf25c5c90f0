/*
 * Shows a map with an optional main location marker, optional markers for all saved locations, the
 * user's position and a GPS indicator, and offers actions on tapped markers. onCreate obtains the
 * map; if none is available, locationInfo stays null and the map setup, the lifecycle hooks and
 * the map menu actions are skipped. doStartInit and doStopDeinit share indicatorListener as a
 * started flag, so the pair can be driven by both onStart/onStop and screen on/off broadcasts
 * without double subscription. The firstTimeInit flag lets the first start reuse the marker
 * drawing onCreate already did, with its camera animation, while later starts redraw without
 * moving the camera.
 */
package com.weltatro.locationdetector.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weltatro.locationdetector.ApplicationConfiguration;
import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.lib.activity.ActivityInitializer;
import com.weltatro.locationdetector.lib.activity.GpsIndicatorContainer;
import com.weltatro.locationdetector.lib.activity.MenuExtendedActivity;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.GpsIndicatorListener;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.listeners.UserMapPositionUpdater;
import com.weltatro.locationdetector.lib.map.LocationPointCreator;
import com.weltatro.locationdetector.lib.map.LocationPointCreatorListener;
import com.weltatro.locationdetector.lib.map.LocationsDisplayManager;
import com.weltatro.locationdetector.lib.utils.ActivitiesManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class ShowOnMapActivity extends FragmentActivity implements MenuExtendedActivity,
                                                                    GpsIndicatorContainer, LocationPointCreatorListener{

	public static final String LOCATION_INFO_EXTRA = "com.weltatro.locationdetector.activity.ShowOnMapActivity.locationInfo";
	
	public static final String MAP_VIEW_MODE = "com.weltatro.locationdetector.advanced.activity.ShowOnMapActivity.mapViewMode";
	
	/**
	 * changeMode maps these names to map types, with TRAFFIC using the normal road map type.
	 */
	public enum MapViewMode {SATELLITE, TRAFFIC, TOPOGRAPHIC};
	
	private MapViewMode viewMode;
	
	private GoogleMap mMap;
	
	private LocationInfoDAO locationInfoDAO;
	
	private GpsIndicatorListener indicatorListener;
	
    protected LocationListener listener;
    
    private LocationInfo locationInfo;
    
    private Marker mainLocationMarker;
    
    private UserMapPositionUpdater userMapPositionUpdater;
    
    private LocationsDisplayManager locationsDisplayManager;
    
    private ScreenBroadcastReceiver screenBroadcastReceiver;
    
    /**
     * Set after onCreate draws the map info, so the first doStartInit clears it instead of drawing
     * everything a second time.
     */
    private boolean firstTimeInit;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationInfoDAO = new LocationInfoDAO(this);
		// Opened here because initMapInfo in onCreate queries it. doStopDeinit closes it and
		// doStartInit reopens it; onDestroy closes it in any case.
		locationInfoDAO.open();
		setContentView(R.layout.view_map_activity);
		
        setUpMapIfNeeded();
		
		doInit();
		
        // With no map, locationInfo is never read from the intent, so getMenuItems later returns
        // the shorter menu.
        if(isMapAvailable()){
	        locationInfo = (LocationInfo)getIntent().getSerializableExtra(LOCATION_INFO_EXTRA);
	        
	        String viewModeValue = getIntent().getStringExtra(MAP_VIEW_MODE);
	        
	        if(viewModeValue != null){
	        	// valueOf throws IllegalArgumentException if the extra is not exactly the name of
	        	// a MapViewMode constant.
	        	viewMode = MapViewMode.valueOf(viewModeValue);
	        }
	        // A null mode, when the extra is absent, selects the normal map type.
	        changeMode(viewMode);
	        
	        initMapInfo(true);
	        firstTimeInit = true;
	        
	        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
	            @Override
	            public void onInfoWindowClick(Marker marker) {
	            	
	            	// marker may represent main selected location or possible some other locations in case their display is enabled
	            	LocationInfo markerLocationInfo;
	            	// Markers are matched by id. The main marker is kept out of the display
	            	// manager's list, so any other id is looked up there.
	            	if(mainLocationMarker != null && marker.getId().equals(mainLocationMarker.getId())){
		            	 markerLocationInfo = locationInfo;
	            	}else{	            	
		            	 markerLocationInfo = getLocationsDisplayManager().getLocationByMarkerId(marker.getId());
	            	}
	            	
	            	// An unknown marker yields null, and the tap is then ignored.
	            	if(markerLocationInfo != null){
	            		buildPossibleActionsAlert(markerLocationInfo);
	            	}
	            }
	        });
        }
	}
	
	private boolean isMapAvailable(){
		return mMap != null;
	}
	
	private void initMapInfo(boolean navigate){
		refreshLocation();
		updateLocationsVisibility(navigate);
	}
	
	private void refreshLocation(){
		if(locationInfo != null){
			// The location is reloaded by id, so changes saved elsewhere, or a deletion, show on
			// the next redraw. If the DAO returns null, the screen behaves as if no main location
			// were given.
			locationInfo = locationInfoDAO.findLocationById(locationInfo.getId());
		}
	}
	
	private void deInitMapInfo(){
		removeMainMarker();
		getLocationsDisplayManager().hideMarkers();
	}
	
	private void removeMainMarker(){
		if(mainLocationMarker != null){
			mainLocationMarker.remove();
			mainLocationMarker = null;
		}
	}

    protected void buildPossibleActionsAlert(final LocationInfo locationInfo) {
        // onClick tells the choices apart by comparing label text, not by index, so the order of
        // this array only sets the display order.
        final CharSequence[] items = {getString(R.string.dialogOperationModify), getString(R.string.dialogOperationNavigate), getString(R.string.dialogOperationSend), getString(R.string.dialogOperationRemove)};
 
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialogChooseOperationHeader));
        builder.setItems(items, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int item) {
        		
        		if(getString(R.string.dialogOperationRemove).equals(items[item])){
        			AlertDialog.Builder builder = new AlertDialog.Builder(ShowOnMapActivity.this);
        			builder.setMessage(String.format(getString(R.string.messageConfirmDeleteLocation), locationInfo.getName()))
        					.setCancelable(false)
        					.setPositiveButton(getString(R.string.dialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
        						public void onClick(@SuppressWarnings("unused") DialogInterface dialog,@SuppressWarnings("unused") int id) {
        							// After the delete command runs, the location is reloaded and
        							// the markers are redrawn without moving the camera.
        							LibCommandFactory.createDeleteLocationCommand(ShowOnMapActivity.this, locationInfo, locationInfoDAO, null, -1).execute();
        							refreshLocation();
        							updateLocationsVisibility(false);
        						}
        					})
        					.setNegativeButton(getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
        						public void onClick(DialogInterface dialog,@SuppressWarnings("unused") int id) {
        							dialog.cancel();
        						}
        					});
        			AlertDialog alert = builder.create();
        			alert.show();
        		}else if(getString(R.string.dialogOperationModify).equals(items[item])){
        			Intent intent = new Intent(ShowOnMapActivity.this, ModifyLocationActivity.class);
        			intent.putExtra(ModifyLocationActivity.LOCATION_INFO_EXTRA, locationInfo);
        			LibCommandFactory.createGotoActivityCommand(ShowOnMapActivity.this, intent).execute();
        		}else if(getString(R.string.dialogOperationSend).equals(items[item])){
                    LibCommandFactory.createShareLocationInfo(ShowOnMapActivity.this , locationInfo).execute();
                } else if(getString(R.string.dialogOperationNavigate).equals(items[item])){
                	Intent intent = new Intent(ShowOnMapActivity.this, NavigationActivity.class);
                	intent.putExtra(NavigationActivity.LOCATION_INFO_EXTRA, locationInfo);
                	LibCommandFactory.createGotoActivityCommand(ShowOnMapActivity.this, intent).execute();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
	
    }

	private void navigateToPoint(LatLng locationPoint){

        // Only the target and zoom change: the camera goes to maximum zoom and keeps its current
        // tilt and bearing.
        CameraPosition cameraPosition = new CameraPosition(locationPoint, mMap.getMaxZoomLevel(), mMap.getCameraPosition().tilt, mMap.getCameraPosition().bearing);
 
        // Animates over 2000 ms with no completion callback.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
	}


	private void changeMode(MapViewMode viewMode){
		if(viewMode != null){
			switch(viewMode){
				case SATELLITE: mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);break;
				case TRAFFIC: mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);break;
				case TOPOGRAPHIC: mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);break;
			}
		}else{
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}
	
	private void addLocationsOverlay(boolean navigate){
        // Coordinates are stored as strings, so a non-numeric value throws NumberFormatException
        // here.
        LatLng locationPoint = new LatLng(Double.parseDouble(locationInfo.getLatitude()), Double.parseDouble(locationInfo.getLongitude()));
		mainLocationMarker = mMap.addMarker(new MarkerOptions()
        .position(locationPoint)
        .title(getString(R.string.dialogLocationInfoHeader))
        .snippet(locationInfo.getName())
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag)));
		if(navigate){
			navigateToPoint(locationPoint);
		}
	}
	
	private UserMapPositionUpdater getUserMapPositionUpdater(){
		if(userMapPositionUpdater == null){
			userMapPositionUpdater = new UserMapPositionUpdater(this, mMap);
		}
		return userMapPositionUpdater;
	}
	
	private LocationsDisplayManager getLocationsDisplayManager(){
		if(locationsDisplayManager == null){
			locationsDisplayManager = new LocationsDisplayManager(this, mMap);
		}
		return locationsDisplayManager;
	}
	
	private void updateLocationsVisibility(boolean navigate){
		// The previous main marker is removed first, so repeated redraws never stack duplicate
		// flags.
		removeMainMarker();
		if(locationInfo != null){ // show location
			addLocationsOverlay(navigate);
		}else{
			// Without a main location, the navigate request is handed to the user position
			// updater, which receives it as its navigate-when-initialized setting.
			getUserMapPositionUpdater().setNavigateToUserWhenInitialized(navigate); // support location == null case
		}
		
		if(ApplicationConfiguration.getInstance().isShowAllLocationsOnMapSelected()){ // option menu selected show all locations
			List<LocationInfo> allLocations = locationInfoDAO.getAllLocations();
			if(locationInfo != null){
				// List.remove(Object) drops only the first element equal to locationInfo under
				// LocationInfo.equals. That element is left out of the extra markers because the
				// main flag already shows it.
				allLocations.remove(locationInfo); //exclude main location
			}
			getLocationsDisplayManager().showMarkers(allLocations);
		}else{
			getLocationsDisplayManager().hideMarkers();
		}
	}
	
	@Override
    protected void onStart() {
    	// The receiver is registered only when a map exists, and onStop unregisters it under the
    	// same condition.
    	if(isMapAvailable()){
        	doStartInit();

	        screenBroadcastReceiver = new ScreenBroadcastReceiver();
	        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
	        registerReceiver(screenBroadcastReceiver , intentFilter); 
    	}
    	// Analytics start and stop tracking whether or not a map is available.
    	EasyTracker.getInstance(this).activityStart(this); 
		super.onStart(); 
	}

	private void doStartInit(){
    	// A null indicatorListener means stopped. The check makes a second call, such as a
    	// screen-on broadcast after onStart, a no-op.
    	if(indicatorListener == null){
    		// Reopens the DAO that doStopDeinit closed.
    		locationInfoDAO.open();
    		
			indicatorListener = new GpsIndicatorListener(this);
			
			if(!firstTimeInit){
				initMapInfo(false);				
			}else{
				firstTimeInit = false;
			}
			
			LocationPublisher.getInstance().addLocationSubscriber(indicatorListener);
			LocationPublisher.getInstance().addLocationSubscriber(getUserMapPositionUpdater());
			// A location listener is started only when the publisher's GPS flag is on. Its handle
			// is kept so doStopDeinit can stop that same listener.
			if(LocationPublisher.getInstance().getGPSEnabled()){
				listener = LocationPublisher.getInstance().startListener();
			}	
    	}		
	}
	
    @Override
    protected void onStop() {
    	if(isMapAvailable()){
    		doStopDeinit();
	        if(screenBroadcastReceiver != null){
	        	unregisterReceiver(screenBroadcastReceiver);
	        	screenBroadcastReceiver = null;
	        }
    	}
    	EasyTracker.getInstance(this).activityStop(this); 
    	super.onStop();
    }

    @Override
    protected void onDestroy() {
    	// Without a map doStopDeinit never runs, so the DAO that onCreate opened is closed here.
    	locationInfoDAO.close();
    	super.onDestroy();
    }
    
    private void doStopDeinit(){
    	if(indicatorListener != null){
    		// Releases the DAO, then unsubscribes the indicator and user updater, stops the
    		// location listener and removes every marker. doStartInit redraws the markers on the
    		// next start.
    		locationInfoDAO.close();
			LocationPublisher.getInstance().removeLocationSubscriber(indicatorListener);
			LocationPublisher.getInstance().removeLocationSubscriber(getUserMapPositionUpdater());
			LocationPublisher.getInstance().stopListener(listener);
			indicatorListener = null;
			listener = null;
			deInitMapInfo();			
    	}		
	}
	
	@Override
	public List<String> getMenuItems() {
		List<String> values = new ArrayList<String>();
		
		// Navigate to location appears only with a main location, because its handler parses that
		// location's coordinates.
		if(locationInfo != null){
			values.add(getString(R.string.menu_navigate_user));
			values.add(getString(R.string.menu_navigate_location));
			values.add(getString(R.string.menu_navigate_bind_user));
			values.add(getString(R.string.menu_navigate_unbind_user));
			values.add(getString(R.string.menu_all_locations));		
			values.add(getString(R.string.menu_map_satellite));
			values.add(getString(R.string.menu_map_roads));
			values.add(getString(R.string.menu_map_topographic));
			values.add(getString(R.string.menu_start));
			values.add(getString(R.string.menu_stop));
			values.add(getString(R.string.menu_exit));
		}else{
			values.add(getString(R.string.menu_navigate_user));
			values.add(getString(R.string.menu_navigate_bind_user));
			values.add(getString(R.string.menu_navigate_unbind_user));
			values.add(getString(R.string.menu_all_locations));		
			values.add(getString(R.string.menu_map_satellite));
			values.add(getString(R.string.menu_map_roads));
			values.add(getString(R.string.menu_map_topographic));
			values.add(getString(R.string.menu_start));
			values.add(getString(R.string.menu_stop));
			values.add(getString(R.string.menu_exit));			
		}
		
		return values;
	}

	@Override
	public void onMenuItemSelected(String value) {
		// The map actions require a map. The start, stop and exit items are checked in a separate
		// chain below, so they work without one.
		if(getString(R.string.menu_navigate_user).equals(value) && isMapAvailable()){
			getUserMapPositionUpdater().navigateToUser(mMap.getMaxZoomLevel());
		}else if(getString(R.string.menu_navigate_location).equals(value) && isMapAvailable()){
            LatLng locationPoint = new LatLng(Double.parseDouble(locationInfo.getLatitude()), Double.parseDouble(locationInfo.getLongitude()));
            navigateToPoint(locationPoint); 
		}else if(getString(R.string.menu_navigate_bind_user).equals(value) && isMapAvailable()){
			getUserMapPositionUpdater().setBindMapToUserLocation(true);
		}else if(getString(R.string.menu_navigate_unbind_user).equals(value) && isMapAvailable()){
			getUserMapPositionUpdater().setBindMapToUserLocation(false);
		}else if(getString(R.string.menu_all_locations).equals(value) && isMapAvailable()){
			// Flips the global show-all setting, then redraws the markers at once without moving
			// the camera.
			ApplicationConfiguration.getInstance().setShowAllLocationsOnMapSelected(!ApplicationConfiguration.getInstance().isShowAllLocationsOnMapSelected());
			updateLocationsVisibility(false);
		}else if(getString(R.string.menu_map_satellite).equals(value) && isMapAvailable()){
			changeMode(MapViewMode.SATELLITE);
		}else if(getString(R.string.menu_map_roads).equals(value) && isMapAvailable()){
			changeMode(MapViewMode.TRAFFIC);
		}else if(getString(R.string.menu_map_topographic).equals(value) && isMapAvailable()){
			changeMode(MapViewMode.TOPOGRAPHIC);	            	
		}
		if(getString(R.string.menu_start).equals(value)){
        	LocationPublisher.getInstance().setGpsEnabled(true);
        	// All existing listeners are stopped before a new one is started, and the new handle
        	// is stored for doStopDeinit.
        	LocationPublisher.getInstance().stopAllListeners();
        	listener = LocationPublisher.getInstance().startListener();
        }else if(getString(R.string.menu_stop).equals(value)){
        	LocationPublisher.getInstance().setGpsEnabled(false);
        	LocationPublisher.getInstance().stopAllListeners();
        }else if(getString(R.string.menu_exit).equals(value)){
			// The activity is added to the manager's stack before the exit command runs.
			ActivitiesManager.getInstance().addActivityToStack(this);
        	LibCommandFactory.createExitCommand().execute();
        }
	}
	
    public void doInit() {
        // Only the first caller sets the publisher's context, and later activities leave it
        // unchanged.
        if (LocationPublisher.getInstance().getContext() == null) {
            LocationPublisher.getInstance().setContext(this);
        }
        
        ActivityInitializer activityInitializer = new DemoActivityInitializer();
		activityInitializer.initGoto(this);
		activityInitializer.initMenu(this);
        		
		
        // Runs even when mMap is null, because doInit is called before the map check. The creator
        // is not kept, and its callbacks arrive through this activity's listener methods.
        new LocationPointCreator(mMap, (LinearLayout)findViewById(R.id.mapMenu), this);
    }

    @Override
	public Integer getExceptMenuItemId() {
		// Returns this activity's own goto entry.
		return R.string.gotoMap;
	}

	@Override
	public View getGpsIndicator() {
		return findViewById(R.id.gpsIndicator);
	}
	
	/**
	 * When the fragment yields no map, mMap stays null and isMapAvailable turns off the map
	 * features for the life of the activity.
	 */
	private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                mMap.getUiSettings().setAllGesturesEnabled(true);
            }
        }
    }
	
	// Implementing LocationPointCreatorListener for simple application
	@Override
	public void onLocationAdd(LocationInfo point) {
		// The added point is ignored; only a short notice is shown.
		Toast.makeText(this, getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
	}

	// Implementing LocationPointCreatorListener for simple application
	@Override
	public void onLocationNavigate(LocationInfo point) {
		// The point is ignored here as well.
		Toast.makeText(this, getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
	}
	
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		  
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on and off drive the same start and stop steps as the lifecycle. The
            // indicatorListener guard keeps overlapping calls from subscribing twice or closing
            // twice.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            	doStartInit();
            } else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
            	doStopDeinit();
            }
        }
    }	
}
