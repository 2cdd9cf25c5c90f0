package com.weltatro.locationdetector.lib.map;

import android.content.Context;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that manipulates displaying locations as markers on the Google Maps instance.
 */
public class LocationsDisplayManager {
	/**
	 * Instance of the Google Map.
	 */
	private GoogleMap map;
	
	/**
	 * Array of markers that is added to the map.
	 */
	private Collection<Marker> markers;
	
	/**
	 * Context of the application.
	 */
	private Context context;
	
	/**
	 * Mapping table that allows to retrieve LocationInfo object by its id of the marker.
	 */
	private Map<String, LocationInfo> mapping;
	
	/**
	 * Constructor. Initializes Google Maps instance and context of the application.
	 * 
	 * @param context Context of the application.
	 * @param map Instance of the Google Maps.
	 */
	public LocationsDisplayManager(Context context, GoogleMap map){
		this.map = map;
		this.context = context;
	}

	/**
	 * Displays markers for provided locations.
	 * 
	 * @param locations Collection of locations to display.
	 */
    public void showMarkers(Collection<LocationInfo> locations){
		// Old markers are removed first so repeated calls do not stack. With null locations or
		// map, nothing is shown and markersAdded returns false.
		hideMarkers();
		if (locations == null || map == null) return;
		
		markers = new ArrayList<Marker>();
		mapping = new HashMap<String, LocationInfo>();
		for (LocationInfo locationInfo : locations){
			// coordinates are stored as strings and must be parsed for the LatLng class
			LatLng locationPoint = new LatLng(Double.parseDouble(locationInfo.getLatitude()), Double.parseDouble(locationInfo.getLongitude()));
			Marker marker = map.addMarker(new MarkerOptions()
		        .position(locationPoint)
		        .title(context.getString(R.string.dialogLocationInfoHeader))
		        .snippet(generateSnippet(locationInfo))
		        .icon(BitmapDescriptorFactory.defaultMarker(30.0F)));
			markers.add(marker);
			// Keyed by marker id, so a marker reported by a map callback can be resolved through
			// getLocationByMarkerId.
			mapping.put(marker.getId(), locationInfo);
		}
	}
	
	/**
	 * Hides displayed markers.
	 */
    public void hideMarkers(){
		if (markers != null){
			for (Marker marker : markers){
				marker.remove();
			}
			// Set to null, not emptied, so markersAdded returns false and lookups return null.
			markers = null;
			mapping = null;
		}
	}
	
	/**
	 * Checks if markers added to the Google Maps.
	 * 
	 * @return True, if markers exist as the overlays on the map; otherwise false.
	 */
	public boolean markersAdded(){
		return markers != null;
	}
	
	/**
	 * Retrieves Location info by marker's id.
	 * 
	 * @param markerId Identifier of the marker.
	 * @return Associated location, or null if there is none.
	 */
	public LocationInfo getLocationByMarkerId(String markerId){
		if (mapping != null && mapping.containsKey(markerId)){
			return mapping.get(markerId);
		} else {
			return null;
		}
	}
	
	/**
	 * Generates the marker snippet with information about the associated location.
	 * 
	 * @param locationInfo Associated location.
	 * @return Snippet text.
	 */
	private String generateSnippet(LocationInfo locationInfo){
		// The snippet is the label, then the name, then a newline. A null name is appended as the
		// text "null".
		return context.getString(R.string.nameLabel) + locationInfo.getName() + "\n";
	}
}
