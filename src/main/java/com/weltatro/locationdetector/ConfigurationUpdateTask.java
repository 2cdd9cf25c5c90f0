/*
 * Downloads a JSON configuration over FTP from the host and port held in ApplicationConfiguration,
 * parses it, and applies its ad type to the shared ApplicationConfiguration. It then saves the
 * entity through ConfigurationDAO only when nothing is stored yet or the downloaded version is
 * higher. getFtpFile and parseEntity return null on failure, which ends run quietly.
 */
package com.weltatro.locationdetector;

import android.content.Context;

import com.weltatro.locationdetector.ad.AdType;
import com.weltatro.locationdetector.dao.ConfigurationDAO;
import com.weltatro.locationdetector.entity.ConfigurationEntity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationUpdateTask implements Runnable {
	
	private Context context;
	
	public ConfigurationUpdateTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			String configurationStr = getFtpFile();
			if (configurationStr != null) {
				ConfigurationEntity configuration = parseEntity(configurationStr);
				if (configuration != null) {
					// The ad type is applied before the version check, so it follows the remote
					// file even when saving is skipped.
					ApplicationConfiguration.getInstance().setAdType(configuration.getAdType());
					ConfigurationDAO configurationDAO = new ConfigurationDAO(context);
					configurationDAO.open();
					ConfigurationEntity conf = configurationDAO.getConfiguration();
					configurationDAO.close();
					// With stored version 3 and downloaded 5 the entity is written; with 5 and 5
					// it is not.
					if (conf == null || conf.getLastVersion() < configuration.getLastVersion()) {
						configurationDAO.open();
						configurationDAO.updateConfiguration(configuration);
						configurationDAO.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ConfigurationEntity parseEntity(String config) {
		ConfigurationEntity entity = null;
		try {
			entity = new ConfigurationEntity();
			JSONObject jsonObject = new JSONObject(config);
			// An unknown ad type name makes valueOf throw IllegalArgumentException, which this
			// catch does not handle, so it reaches the catch in run.
			entity.setAdType(AdType.valueOf(jsonObject.getString("adType")));
			entity.setLastVersion(jsonObject.getLong("adVersion"));
			entity.setAlertText(jsonObject.getString("alertText"));
			entity.setAlertUrl(jsonObject.getString("alertUrl"));
			entity.setShowCount(jsonObject.getLong("showCount"));
		} catch (JSONException e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}

	private String getFtpFile() {
		FTPClient con = new FTPClient();
		OutputStream outputStream = null;
		String configuration = null;
		try {
			con.connect(ApplicationConfiguration.getInstance().getConfigurationHost(), ApplicationConfiguration.getInstance().getConfigurationPort());

			con.login("FTP_USER", "FTP_PASSWORD");
			outputStream = new ByteArrayOutputStream();
			con.retrieveFile("/public_html/app_config.json", outputStream);
			// The result of retrieveFile is not checked, so a failed transfer leaves an empty
			// string; new JSONObject on that throws, and parseEntity returns null.
			configuration = outputStream.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return configuration;
	}

}
