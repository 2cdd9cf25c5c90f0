package com.weltatro.locationdetector.lib.config;

import com.weltatro.locationdetector.lib.listeners.AdChangedListener;
import com.weltatro.locationdetector.lib.map.MapManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Settings shared by every screen: units, date pattern, keep screen on, and the version's
 * limits. Screens load the stored values into it at start.
 */
public class ApplicationCommonConfiguration {

	private static ApplicationCommonConfiguration instance;

	private boolean metricUnits = true;

	private String datePattern = "yyyy-MM-dd HH:mm:ss";

	private boolean keepScreenEnabled;

	/**
	 * This is the demo version: the full version's options stay off.
	 */
	private boolean advancedVersion;

	private boolean restricted;

	private AdChangedListener advertisementListener;

	private ApplicationCommonConfiguration() {

	}

	public static synchronized ApplicationCommonConfiguration getInstance() {
		if (instance == null) {
			instance = new ApplicationCommonConfiguration();
		}
		return instance;
	}

	public synchronized boolean getMetricUnits() {
		return metricUnits;
	}

	public synchronized void setMetricUnits(boolean metricUnits) {
		this.metricUnits = metricUnits;
	}

	public synchronized String getDatePattern() {
		return datePattern;
	}

	public synchronized void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public synchronized SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat(datePattern, Locale.US);
	}

	public synchronized boolean getKeepScreenEnabled() {
		return keepScreenEnabled;
	}

	public synchronized boolean isAdvancedVersion() {
		return advancedVersion;
	}

	public synchronized boolean isRestricted() {
		return restricted;
	}

	public synchronized void setAdvertisementListener(AdChangedListener advertisementListener) {
		this.advertisementListener = advertisementListener;
	}

	/**
	 * Least time between two voice announcements.
	 */
	public long getVoiceMinDelayMillis() {
		return 10000;
	}

	public MapManager.MapViewMode getDefaultMapMode() {
		return MapManager.MapViewMode.TRAFFIC;
	}
}
