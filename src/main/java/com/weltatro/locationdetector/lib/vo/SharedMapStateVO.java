package com.weltatro.locationdetector.lib.vo;

import com.weltatro.locationdetector.lib.map.MapManager;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * What the map tab keeps between two openings: camera centre and zoom, mode, binding to the user
 * and whether all locations show.
 */
public class SharedMapStateVO {

	private GeoPoint centerMap;

	private float currentZoom;

	private MapManager.MapViewMode viewMode;

	private boolean bindUser;

	private boolean allSelected;

	public GeoPoint getCenterMap() {
		return centerMap;
	}

	public void setCenterMap(GeoPoint centerMap) {
		this.centerMap = centerMap;
	}

	public float getCurrentZoom() {
		return currentZoom;
	}

	public void setCurrentZoom(float currentZoom) {
		this.currentZoom = currentZoom;
	}

	public MapManager.MapViewMode getViewMode() {
		return viewMode;
	}

	public void setViewMode(MapManager.MapViewMode viewMode) {
		this.viewMode = viewMode;
	}

	public boolean isBindUser() {
		return bindUser;
	}

	public void setBindUser(boolean bindUser) {
		this.bindUser = bindUser;
	}

	public boolean isAllSelected() {
		return allSelected;
	}
}
