package com.weltatro.locationdetector.lib.listeners;

import android.content.Context;
import android.location.Location;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Location listener that depends on its subscriptions to registered hardware listeners.
 * It allows to get position of the user and updates appropriate overlay on the Google Map.
 */
public class UserMapPositionUpdater extends AbstractLocationSubscriber {
	/**
	 * Overlay of the position of the user.
	 */
	private Marker marker;
	
	/**
	 * Context of the application.
	 */
	private Context context;
	
	/**
	 * Temporary variable that stores temporal location of the user.
	 */
	private LatLng tempPoint;
	
	/**
	 * Variable that notifies class, if it must navigate to the current position of the user when it first comes to the class.
	 */
	private boolean navigateToUserWhenInitialized;
	
	/**
	 * Variable that notifies class, if user location need to be bound to the map ans always present on it when position changed.
	 */
	private boolean bindMapToUserLocation;
	
	/**
	 * Instance of the Google Map.
	 */
	private GoogleMap map;
	
	/**
	 * Constructor. Initializes Google Map and application context.
	 * 
	 * @param context Application context.
	 * @param map Map instance.
	 */
	public UserMapPositionUpdater(Context context, GoogleMap map){
		this.map = map;
		this.context = context;
	}

	/**
	 * Navigates to the current location of the user.
	 * 
	 * @param zoomLevel Zoom level of the map.
	 */
	public void navigateToUser(float zoomLevel){
		// A disabled GPS provider takes priority over a stored point. The marker and point are
		// cleared so a stale position is not shown.
		if (!LocationPublisher.getInstance().isGPSProviderEnabled()){
			clearOverlay();
			Toast.makeText(context, context.getString(R.string.messageGPSDisabled), Toast.LENGTH_SHORT).show();
		} else if (tempPoint != null) {
			// Camera position at the user's point with the given zoom level.
			CameraPosition position = new CameraPosition(tempPoint, zoomLevel, map.getCameraPosition().tilt, map.getCameraPosition().bearing);

			// Animate the camera to the position.
			map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 500, null);
		} else if (LocationPublisher.getInstance().isGPSProviderEnabled() && LocationPublisher.getInstance().getGPSEnabled()){
			Toast.makeText(context, context.getString(R.string.messageWaitUntilDetectection), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, context.getString(R.string.messageGPSDisabled), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sets bind map to the user position flag.
	 * 
	 * @param bindMapToUserLocation True, if need to navigate to the position of the user when it changed, false otherwise.
	 */
	public void setBindMapToUserLocation(boolean bindMapToUserLocation){
		this.bindMapToUserLocation = bindMapToUserLocation;
	}
	
	/**
	 * Sets navigate to the user when first initialized flag.
	 * 
	 * @param navigateToUserWhenInitialized True, if after first initialization need to navigate to the user automatically; otherwise, false.
	 */
	public void setNavigateToUserWhenInitialized(boolean navigateToUserWhenInitialized){
		this.navigateToUserWhenInitialized = navigateToUserWhenInitialized;
	}

	/**
	 * Method is called when GPS availability has changed.
	 */
	@Override
	public void onGPSAvailable() {
		super.onGPSAvailable();
	}

	/**
	 * Method is called when GPS availability has changed.
	 */
	@Override
	public void onGPSUnavailable() {
		super.onGPSUnavailable();

		// Dropping the stored point keeps navigateToUser from moving to a position that is no
		// longer being updated.
		clearOverlay();
	}

	/**
	 * Method is called when GPS enabling has changed.
	 */
	@Override
	public void onGPSEnabled() {
		super.onGPSEnabled();
	}

	/**
	 * Method is called when GPS enabling has changed.
	 */
	@Override
	public void onGPSDisabled() {
		super.onGPSDisabled();
		
		clearOverlay();
	}
	
	/**
	 * Called when the location of the user has changed.
	 * 
	 * @param location New location of the user.
	 */
	@Override
	public void onLocationChanged(Location location){
		super.onLocationChanged(location);
		
		updateLocation(location);
	}

	/**
	 * Displays the user's location on a Google Map and sets the appropriate overlay at that point.
	 */
	private void updateLocation(Location location){
		// Remove current marker if it's exists to avoid overlapping points on the map.
		if (marker != null){
			marker.remove();
		}
		
		boolean doNavigationToUser = false;
		// This must be checked before tempPoint is assigned below. A null tempPoint means the
		// first fix since construction or since the last clearOverlay, so auto-navigation happens
		// again after GPS returns.
		if (tempPoint == null && navigateToUserWhenInitialized){
			doNavigationToUser = true;
		}
				
		// Update coordinates of the current user point
		tempPoint = new LatLng(location.getLatitude(), location.getLongitude());
		
		marker = map.addMarker(new MarkerOptions()
	        .position(tempPoint)
	        .title("")
	        .snippet(context.getString(R.string.dialogUserText))
	        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_android_man)));

		// navigate to the position of the user, if user location is bound with map
		if (bindMapToUserLocation || doNavigationToUser){
			// Passing the current zoom lets following the user move the camera without changing
			// the zoom. navigateToUser rechecks provider state and may only show a toast.
			navigateToUser(map.getCameraPosition().zoom);
		}
	}
	
	/**
	 * Removes user position overlay from the map.
	 */
	private void clearOverlay(){
		if (marker != null){
			marker.remove();
		}
		// With tempPoint reset, the next fix counts as the first for
		// navigateToUserWhenInitialized.
		tempPoint = null;
	}
}
