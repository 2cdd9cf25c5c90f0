package com.weltatro.locationdetector.lib.map;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Class that responsible for adding points to the map by clicking them.
 */
public class LocationPointCreator {
	
	/**
	 * Instance of the Google Map.
	 */
	private GoogleMap map;
	
	/**
	 * Layout that contains components for adding, removing and navigating to the point.
	 */
	private LinearLayout layout;
	
	/**
	 * Current markers that is displayed on the map.
	 */
	private Marker marker;
	
	/**
	 * Added marker's options.
	 */
	private MarkerOptions markerOptions;
	
	/**
	 * Listener object that receives notifications of occured events.
	 */
	private LocationPointCreatorListener listener;
	
	/**
	 * Constructor. Initializes map and additional layout.
	 * 
	 * @param map Instance of the Google Map.
	 * @param layout Additional layout.
	 * @param listener Listener object that receives notifications of occured events.
	 */
	public LocationPointCreator(GoogleMap map, LinearLayout layout, LocationPointCreatorListener listener){
		this.map = map;
		this.layout = layout;
		this.listener = listener;
		
		// If map or layout is null, init returns at once and no click listeners are bound.
		init();
	}
	
	/**
	 * Initializes underlying components, assign listeners for map events and buttons of the additional layout.
	 */
	private void init(){
		if (map == null || layout == null) return;
		
		// The panel stays hidden until a map click has placed a marker. The add and navigate
		// handlers dereference marker, so they are reachable only after one exists.
		layout.setVisibility(View.GONE);
		markerOptions = new MarkerOptions();
		// A single MarkerOptions is reused for every click, and only its position changes.
		markerOptions.draggable(false);
		
		Button addButton = (Button)layout.findViewById(R.id.addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationInfo locationInfo = new LocationInfo();
				// Coordinates are passed as Double.toString text, e.g. 50.45 becomes "50.45".
				locationInfo.setLatitude(Double.toString(marker.getPosition().latitude));
				locationInfo.setLongitude(Double.toString(marker.getPosition().longitude));
				listener.onLocationAdd(locationInfo);
			}
		});
		
		Button navigateButton = (Button)layout.findViewById(R.id.navigateButton);
		navigateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationInfo locationInfo = new LocationInfo();
				locationInfo.setLatitude(Double.toString(marker.getPosition().latitude));
				locationInfo.setLongitude(Double.toString(marker.getPosition().longitude));
				listener.onLocationNavigate(locationInfo);
			}
		});
		
		Button removeButton = (Button)layout.findViewById(R.id.removeButton);
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (marker != null){
					marker.remove();
				}
				// The marker field still refers to the removed marker. Hiding the panel keeps add
				// and navigate out of reach until the next map click.
				layout.setVisibility(View.GONE);
			}
		});

		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// Remove current marker if it's exists to avoid overlapping points on the map.
				if (marker != null){
					marker.remove();
				}
				markerOptions.position(point);
				// Only one tapped marker exists at a time, since the previous one is removed
				// above.
				marker = map.addMarker(markerOptions);
				
				if (layout.getVisibility() == View.GONE){
					layout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
