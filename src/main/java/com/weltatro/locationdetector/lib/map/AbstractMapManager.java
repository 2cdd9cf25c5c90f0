package com.weltatro.locationdetector.lib.map;

import android.app.Fragment;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.fragments.ShowOnMapFragment;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.vo.SharedMapStateVO;

import java.util.Collection;

/**
 * Base of the map managers: the hosting fragment, its listener, the location to show and the
 * map state kept between openings of the map tab.
 */
public abstract class AbstractMapManager implements MapManager {

	protected Fragment fragment;

	protected LocationPointCreatorListener listener;

	protected LocationInfo locationInfo;

	protected Collection<LocationInfo> allLocations;

	public AbstractMapManager(Fragment fragment, LocationPointCreatorListener listener) {
		this.fragment = fragment;
		this.listener = listener;
	}

	public void setLocationInfo(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}

	public void setAllLocations(Collection<LocationInfo> allLocations) {
		this.allLocations = allLocations;
	}

	/**
	 * The state is kept for ShowOnMapFragment under MAP_STATE; a new one is made when none is
	 * there.
	 */
	protected SharedMapStateVO getMapState() {
		SharedMapStateVO mapState = ActionBarTabManager.getInstance().getData(ActionBarTabManager.MAP_STATE, SharedMapStateVO.class, ShowOnMapFragment.class);
		if (mapState == null) {
			mapState = new SharedMapStateVO();
			ActionBarTabManager.getInstance().setData(ActionBarTabManager.MAP_STATE, mapState, ShowOnMapFragment.class);
		}
		return mapState;
	}

	/**
	 * The marker snippet: the name label, then the name, then a newline.
	 */
	protected String generateSnippet(LocationInfo locationInfo) {
		return fragment.getString(R.string.nameLabel) + locationInfo.getName() + "\n";
	}

	protected abstract void updateLocationsVisibility(boolean navigate);
}
