/*
 * Holds the values of the stored remote configuration as a plain bean; ConfigurationDAO fills each
 * field from one table row and writes each one back, and the row id comes from the entity base.
 */
package com.weltatro.locationdetector.entity;

import com.weltatro.locationdetector.ad.AdType;
import com.weltatro.locationdetector.lib.entity.AbstractEntity;

/**
 * Represents the remote configuration of the application.
 */
public class ConfigurationEntity extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	private AdType adType;
	/**
	 * Boxed so that a NULL column can stay null instead of becoming zero; showCount below is boxed
	 * for the same reason.
	 */
	private Long lastVersion;
	private String alertText;
	private String alertUrl;
	private Long showCount;

	public AdType getAdType() {
		return adType;
	}

	public void setAdType(AdType adType) {
		this.adType = adType;
	}

	public Long getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(Long lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getAlertText() {
		return alertText;
	}

	public void setAlertText(String alertText) {
		this.alertText = alertText;
	}

	public String getAlertUrl() {
		return alertUrl;
	}

	public void setAlertUrl(String alertUrl) {
		this.alertUrl = alertUrl;
	}

	public Long getShowCount() {
		return showCount;
	}

	public void setShowCount(Long showCount) {
		this.showCount = showCount;
	}
}
