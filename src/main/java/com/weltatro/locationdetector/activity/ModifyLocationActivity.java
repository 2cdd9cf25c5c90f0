/*
 * Edit screen for one saved location. It reuses the detector layout with the tip hidden and fills
 * the fields from the LocationInfo passed as an intent extra. Only the name can change: saving
 * copies the name field into that object and runs the modify command with the DAO.
 */
package com.weltatro.locationdetector.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.commands.CommandFactory;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

public class ModifyLocationActivity extends AdMenuExtendedActivity {

	private LocationInfoDAO locationInfoDAO;
	
	private LocationInfo locationInfo;
	
	public static final String LOCATION_INFO_EXTRA = "com.weltatro.locationdetector.activity.ModifyLocationActivity.locationInfo";
	
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		locationInfo = (LocationInfo)getIntent().getSerializableExtra(LOCATION_INFO_EXTRA);
		// Without the extra, the screen shows a failure message and is left with no layout or DAO,
		// which is why onStart and onStop check for null.
		if (locationInfo == null) {
			Toast.makeText(this, getString(R.string.messageFailedActivity), Toast.LENGTH_SHORT).show();
		} else {
			locationInfoDAO = new LocationInfoDAO(this);
			locationInfoDAO.open();

			setContentView(R.layout.activity_location_detector);

			((RelativeLayout)findViewById(R.id.tipLayout)).setVisibility(RelativeLayout.GONE);
			((TextView)findViewById(R.id.latitudeField)).setText(locationInfo.getLatitude());
			((TextView)findViewById(R.id.longitudeField)).setText(locationInfo.getLongitude());
			((TextView)findViewById(R.id.accuracyField)).setText(CommonUtils.getInstance().getAccuracyLabel(locationInfo.getAccuracy(), getString(R.string.notDefined)));
			((EditText)findViewById(R.id.nameField)).setText(locationInfo.getName());
			ImageView saveButton = (ImageView)findViewById(R.id.saveCoordinateButton);
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String name = ((EditText)findViewById(R.id.nameField)).getText().toString();

					// Latitude, longitude and accuracy keep the values that came in with the
					// extra; the on-screen fields are not read back.
					locationInfo.setName(name);

					CommandFactory.createModifyLocationCommand(ModifyLocationActivity.this, locationInfo, locationInfoDAO).execute();
				}
			});
		}
	}

    @Override
    protected void onStart() {
    	// the DAO is missing when no location was passed in
    	if (locationInfoDAO != null) {
    		locationInfoDAO.open();
    	}
        super.onStart();
    }

    @Override
	protected void onStop() {
		if (locationInfoDAO != null) {
			locationInfoDAO.close();
		}
		super.onStop();
	}
	
	/**
	 * Returns null, unlike the other screens here, each of which returns the label of its own menu
	 * entry.
	 */
	@Override
	public Integer getExceptMenuItemId() {
		return null;
	}

}
