/*
 * Main detection screen: it shows live coordinates, lets the user name and save the current
 * position, and at creation loads stored settings into shared singletons. SimpleLocationUpdater
 * writes latitude, longitude and accuracy into the text fields, and the save button reads those
 * fields back. The saved coordinates are therefore exactly what is on screen. Both the updater and
 * this activity subscribe to LocationPublisher only between onStart and onStop, and creation also
 * starts a background ConfigurationUpdateTask thread.
 */
package com.weltatro.locationdetector.activity;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatro.locationdetector.ApplicationConfiguration;
import com.weltatro.locationdetector.ConfigurationUpdateTask;
import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.commands.CommandFactory;
import com.weltatro.locationdetector.dao.ConfigurationDAO;
import com.weltatro.locationdetector.entity.ConfigurationEntity;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.AppCommonConfigDAO;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.AppCommonConfigEntity;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.listeners.LocationSubscriber;
import com.weltatro.locationdetector.lib.listeners.SimpleLocationUpdater;
import com.weltatro.locationdetector.lib.utils.StringUtils;

public class LocationDetectorActivity extends AdMenuExtendedActivity implements LocationSubscriber {

	private SimpleLocationUpdater simpleLocationUpdater;

	private LocationInfoDAO locationInfoDAO;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		locationInfoDAO = new LocationInfoDAO(this);
		locationInfoDAO.open();

		//checking application configuration
		initAppConfiguration();

		// The layout must be set before any findViewById below and before getSimpleLocationUpdater
		// is first called.
		setContentView(R.layout.activity_location_detector);

		TextView tipText = (TextView)findViewById(R.id.tipText);
		tipText.setText(getString(R.string.mainTip));
		
		//updating configuration
		updateConfiguration();
		
		ImageView saveButton = (ImageView)findViewById(R.id.saveCoordinateButton);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String latitudeValue = ((TextView)findViewById(R.id.latitudeField)).getText().toString();
				String longitudeValue = ((TextView)findViewById(R.id.longitudeField)).getText().toString();
				String name = ((EditText)findViewById(R.id.nameField)).getText().toString();

				LocationInfo locationInfo = new LocationInfo();
				locationInfo.setLatitude(latitudeValue);
				locationInfo.setLongitude(longitudeValue);
				locationInfo.setName(name);
				// Accuracy is left null when the updater has no current location yet; the
				// coordinates come from the fields either way and may be empty.
				locationInfo.setAccuracy(getSimpleLocationUpdater().getCurrentLocation() != null ? getSimpleLocationUpdater().getCurrentLocation().getAccuracy() : null);

				CommandFactory.createSaveLocationCommand(LocationDetectorActivity.this, locationInfo, locationInfoDAO, true).execute();
			}
		});

		//start update checking thread
		new Thread(new ConfigurationUpdateTask(this)).start();
	}

	@Override
	protected void onStart() {
		// Reopens the DAO closed by onStop. The updater is subscribed as well as this activity,
		// which reacts to updates by checking the field the updater fills.
		locationInfoDAO.open();
		LocationPublisher.getInstance().addLocationSubscriber(getSimpleLocationUpdater());
		LocationPublisher.getInstance().addLocationSubscriber(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		locationInfoDAO.close();
		// Both subscriptions end here, so no updates reach the views while the screen is stopped;
		// the next onStart adds them again.
		LocationPublisher.getInstance().removeLocationSubscriber(getSimpleLocationUpdater());
		LocationPublisher.getInstance().removeLocationSubscriber(this);
		super.onStop();
	}

	/**
	 * Built lazily after the layout exists and bound to the three coordinate fields; onStart,
	 * onStop and the save button share this one instance.
	 */
	private SimpleLocationUpdater getSimpleLocationUpdater() {
		if (simpleLocationUpdater == null) {
			simpleLocationUpdater = new SimpleLocationUpdater(this, (TextView)findViewById(R.id.latitudeField), (TextView)findViewById(R.id.longitudeField), (TextView)findViewById(R.id.accuracyField));
		}
		return simpleLocationUpdater;
	}

	@Override
	public Integer getExceptMenuItemId() {
		return R.string.gotoDetectorScreen;
	}

	/**
	 * Copies the stored ad type into ApplicationConfiguration only when the entity and its ad type
	 * are non-null; otherwise the current value stays. The DAO is opened and closed within the
	 * call.
	 */
	private void updateConfiguration() {
		//setting ad conf init
		ConfigurationDAO configurationDAO = new ConfigurationDAO(this);
		configurationDAO.open();
		ConfigurationEntity configurationEntity = configurationDAO.getConfiguration();
		if (configurationEntity != null && configurationEntity.getAdType() != null) {
			ApplicationConfiguration.getInstance().setAdType(configurationEntity.getAdType());
		}
		configurationDAO.close();
	}

	@Override
	public void onGPSAvailable() {
		//nothing to do
	}

	@Override
	public void onGPSUnavailable() {
		//nothing to do
	}

	@Override
	public void onGPSEnabled() {
		//nothing to do
	}

	@Override
	public void onGPSDisabled() {
		//nothing to do
	}

	@Override
	public void onLocationChanged(Location location) {
		// Checks the latitude text rather than the location argument, so the tip hides only once a
		// value is shown on screen.
		String latitudeValue = ((TextView)findViewById(R.id.latitudeField)).getText().toString();
		RelativeLayout tipLayout = (RelativeLayout)findViewById(R.id.tipLayout);
		if (!StringUtils.isEmpty(latitudeValue) && tipLayout.getVisibility() != RelativeLayout.GONE) {
			tipLayout.setVisibility(RelativeLayout.GONE);
			// Unsubscribes itself after hiding the tip, so later updates skip this check until the
			// next onStart subscribes again.
			LocationPublisher.getInstance().removeLocationSubscriber(this);
		}
	}
	
	private void initAppConfiguration() {
		AppCommonConfigDAO configDAO = new AppCommonConfigDAO(this);
		configDAO.open();
		AppCommonConfigEntity appCommonConfigEntity = configDAO.getConfiguration();
		if (appCommonConfigEntity != null) {
			// Metric units are on only when the stored measurement format equals
			// METRICS_MEASUREMENTS; with no stored entity, both settings keep their current
			// values.
			ApplicationCommonConfiguration.getInstance().setMetricUnits(appCommonConfigEntity.getMeasurementFormat() == AppCommonConfigEntity.METRICS_MEASUREMENTS);
			ApplicationCommonConfiguration.getInstance().setDatePattern(appCommonConfigEntity.getDateFormat());
		}
		configDAO.close();
	}
}
