package com.weltatro.locationdetector;

import com.weltatro.locationdetector.ad.AdType;

/**
 * Settings of this application kept while it runs: the ad type from the remote configuration,
 * the map's all-locations choice and the configuration server.
 */
public class ApplicationConfiguration {

	private static ApplicationConfiguration instance;

	private AdType adType = AdType.NONE;

	private boolean showAllLocationsOnMapSelected;

	private String configurationHost = "config-host.example";

	private int configurationPort = 21;

	private ApplicationConfiguration() {

	}

	public static synchronized ApplicationConfiguration getInstance() {
		if (instance == null) {
			instance = new ApplicationConfiguration();
		}
		return instance;
	}

	public synchronized AdType getAdType() {
		return adType;
	}

	public synchronized void setAdType(AdType adType) {
		this.adType = adType;
	}

	public synchronized boolean isShowAllLocationsOnMapSelected() {
		return showAllLocationsOnMapSelected;
	}

	public synchronized void setShowAllLocationsOnMapSelected(boolean showAllLocationsOnMapSelected) {
		this.showAllLocationsOnMapSelected = showAllLocationsOnMapSelected;
	}

	public synchronized String getConfigurationHost() {
		return configurationHost;
	}

	public synchronized int getConfigurationPort() {
		return configurationPort;
	}

	/**
	 * Points ConfigurationUpdateTask at another configuration FTP server.
	 */
	public synchronized void setConfigurationServer(String host, int port) {
		this.configurationHost = host;
		this.configurationPort = port;
	}
}
