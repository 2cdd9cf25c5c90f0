/*
 * Stores a location only when both coordinate texts pass the emptiness check, then may show a
 * toast and notifies the common publisher; otherwise it asks the user to wait for detection and
 * stores nothing.
 */
package com.weltatro.locationdetector.lib.commands;

import android.content.Context;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.CommonPublisher;
import com.weltatro.locationdetector.lib.utils.StringUtils;

/**
 * Command that stores a new location; without coordinates nothing is stored.
 */
public class SaveLocationCommandImpl implements Command {

	private Context context;
	private LocationInfo locationInfo;
	private LocationInfoDAO locationInfoDAO;
	private boolean showMessage;

	public SaveLocationCommandImpl(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO, boolean showMessage) {
		this.context = context;
		this.locationInfo = locationInfo;
		this.locationInfoDAO = locationInfoDAO;
		this.showMessage = showMessage;
	}

	@Override
	public void execute() {
		// If either coordinate text is empty according to StringUtils.isEmpty, the method stops
		// before reaching the DAO, which would otherwise stamp the date and insert a row.
		if (StringUtils.isEmpty(locationInfo.getLatitude()) || StringUtils.isEmpty(locationInfo.getLongitude())) {
			Toast.makeText(context, context.getString(R.string.messageWaitUntilDetectection), Toast.LENGTH_SHORT).show();
			return;
		}
		// The DAO sets the creation date and, on success, the id; the returned id is not checked,
		// so listeners are notified even when the insert failed.
		locationInfoDAO.saveLocation(locationInfo);
		if (showMessage) {
			Toast.makeText(context, context.getString(R.string.messageLocationSaved), Toast.LENGTH_SHORT).show();
		}
		CommonPublisher.getInstance().notifyLocationsChanged();
	}
}
