package com.weltatro.locationdetector.lib.map;

import com.weltatro.locationdetector.lib.vo.LatLongVO;

/**
 * A map shown in a fragment: its mode, camera and markers.
 */
public interface MapManager {

	enum MapAPI {GOOGLE}

	enum MapViewMode {SATELLITE, TRAFFIC, TOPOGRAPHIC}

	MapAPI getMapId();

	void removeNewLocationMarker();

	void changeMode(MapViewMode mode);

	void initMapInfo();

	void deInitMapInfo();

	void navigateToPoint(LatLongVO latLongVO);

	void destroy();

	void navigateToUser();

	void setBindUser(boolean userState);

	boolean isSupportViewMode(MapViewMode viewMode);
}
