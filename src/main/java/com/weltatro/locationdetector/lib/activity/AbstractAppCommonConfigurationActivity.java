/*
 * Shows and edits the shared application settings: a measurement checkbox, two date-format radio
 * buttons labelled with the current time in each pattern, and a button that opens the system
 * location settings. The settings live in one entity field, read from the DAO or, when nothing is
 * stored, built from the ApplicationCommonConfiguration singleton. Each change is written to the
 * singleton, the entity and the DAO at once. onStart reopens the DAO and reloads the entity, and
 * onStop saves the entity and closes the DAO.
 */
package com.weltatro.locationdetector.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.AppCommonConfigDAO;
import com.weltatro.locationdetector.lib.entity.AppCommonConfigEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Abstract activity for changing application's common configuration:
 * metric units, date format, GPS settings.
 *
 */
public abstract class AbstractAppCommonConfigurationActivity extends AbstractMenuExtendedActivity {
  private AppCommonConfigEntity appCommonConfigEntity;
  private AppCommonConfigDAO configDAO;

  private CheckBox metricsCheckBox;
  private RadioButton datePattern1;
  private RadioButton datePattern2;
  private Button gpsSettingsButton;
  
  @Override
  public Integer getExceptMenuItemId() {
    // Returning this id lets ActivityInitializer drop the configuration screen from the goto
    // dialog shown on this screen.
    return R.string.gotoConfig;
  }

  /**
   * On create activity's method:
   * <ul>
   *  <li>initialize configuration DAO;</li>
   *  <li>init window elements.</li>
   * </ul>
   */
  @Override
  protected void doOnCreate(Bundle savedInstanceState) {
    // The DAO must be open before getConfiguration reads from it, and the layout must be set
    // before any findViewById below.
    configDAO = new AppCommonConfigDAO(this);
    configDAO.open();
    appCommonConfigEntity = getConfiguration();

    setContentView(R.layout.activity_common_conf);

    // init metrics checkbox
    metricsCheckBox = (CheckBox) findViewById(R.id.metricsCheckBox);
    // The state is set before the listener is attached, so restoring the stored value does not
    // fire a write back to the DAO.
    metricsCheckBox.setChecked(AppCommonConfigEntity.METRICS_MEASUREMENTS.equals(appCommonConfigEntity
        .getMeasurementFormat()));
    metricsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listeners read the entity field, not a copy captured here, so after onStart reloads
        // the entity they update the reloaded one.
        ApplicationCommonConfiguration.getInstance().setMetricUnits(isChecked);
        appCommonConfigEntity.setMeasurementFormat(isChecked ? AppCommonConfigEntity.METRICS_MEASUREMENTS
            : AppCommonConfigEntity.FOOTS_MEASUREMENTS);
        configDAO.updateConfiguration(appCommonConfigEntity);
      }
    });

    // init date patterns radio buttons
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
        Locale.US);
    Date currentTime = new Date();

    datePattern1 = (RadioButton) findViewById(R.id.datePattern1);
    // Both labels render the same currentTime, so the two buttons show one instant in each pattern
    // and the user chooses by example.
    datePattern1.setText(dateFormatter.format(currentTime));
    // If the stored format matches neither pattern, neither button starts checked.
    datePattern1.setChecked("yyyy-MM-dd HH:mm:ss".equals(appCommonConfigEntity
        .getDateFormat()));
    datePattern1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A call with false is ignored, so only the button being selected writes its pattern and a
        // deselection never overwrites the new value.
        if (isChecked) {
          ApplicationCommonConfiguration.getInstance().setDatePattern("yyyy-MM-dd HH:mm:ss");
          appCommonConfigEntity.setDateFormat("yyyy-MM-dd HH:mm:ss");
          configDAO.updateConfiguration(appCommonConfigEntity);
        }
      }
    });

    dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

    datePattern2 = (RadioButton) findViewById(R.id.datePattern2);
    datePattern2.setText(dateFormatter.format(currentTime));
    datePattern2.setChecked("dd-MM-yyyy HH:mm:ss".equals(appCommonConfigEntity
        .getDateFormat()));
    datePattern2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          ApplicationCommonConfiguration.getInstance().setDatePattern("dd-MM-yyyy HH:mm:ss");
          appCommonConfigEntity.setDateFormat("dd-MM-yyyy HH:mm:ss");
          configDAO.updateConfiguration(appCommonConfigEntity);
        }
      }
    });
    
    
    // init GPS settings button
    gpsSettingsButton = (Button)findViewById(R.id.gpsSettings);
    gpsSettingsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Opens the platform's location-source settings screen rather than changing any
				 // GPS state here.
				 startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));    		
			}
		});
  }

  @Override
  protected void onStart() {
    // Runs before super.onStart, so the entity is reloaded before the parent starts its location
    // and screen handling, and a setting saved elsewhere while this screen was stopped is picked
    // up.
    configDAO.open();
    appCommonConfigEntity = getConfiguration();
    super.onStart();
  };

  @Override
  protected void onStop() {
    // Saving here also stores a default entity built by getConfiguration that was never written,
    // and must come before close.
    configDAO.updateConfiguration(appCommonConfigEntity);
    configDAO.close();
    super.onStop();
  };

  protected AppCommonConfigDAO getConfigDAO() {
    return configDAO;
  }

  protected AppCommonConfigEntity getAppCommonConfigEntity() {
    return appCommonConfigEntity;
  }

  /**
   * Get application configuration: last configuration from DB or configuration
   * settings.
   * 
   * @return Application configuration.
   */
  private AppCommonConfigEntity getConfiguration() {
    // Null means nothing is stored yet; the fallback copies the singleton's current values and
    // fixes decimal coordinates as the default format.
    AppCommonConfigEntity appCommonConfigEntity = configDAO.getConfiguration();
    if (appCommonConfigEntity == null) {
      appCommonConfigEntity = new AppCommonConfigEntity();
      appCommonConfigEntity.setMeasurementFormat(ApplicationCommonConfiguration.getInstance().getMetricUnits() ? AppCommonConfigEntity.METRICS_MEASUREMENTS
          : AppCommonConfigEntity.FOOTS_MEASUREMENTS);
      appCommonConfigEntity.setDateFormat(ApplicationCommonConfiguration.getInstance().getDatePattern());
      appCommonConfigEntity.setCoordinatesFormat(AppCommonConfigEntity.DECIMAL_COORDINATES);
      appCommonConfigEntity.setKeepScreenOn(ApplicationCommonConfiguration.getInstance().getKeepScreenEnabled());
    }
    
    return appCommonConfigEntity;
  }

}
