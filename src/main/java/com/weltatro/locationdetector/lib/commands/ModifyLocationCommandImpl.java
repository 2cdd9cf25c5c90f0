/*
 * Writes a changed location over its row, matched by id, then shows a modified toast and tells the
 * common publisher that the locations changed.
 */
package com.weltatro.locationdetector.lib.commands;

import android.content.Context;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.CommonPublisher;

/**
 * Command that stores the changes of a saved location.
 */
public class ModifyLocationCommandImpl implements Command {

	private Context context;
	private LocationInfo locationInfo;
	private LocationInfoDAO locationInfoDAO;

	public ModifyLocationCommandImpl(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO) {
		this.context = context;
		this.locationInfo = locationInfo;
		this.locationInfoDAO = locationInfoDAO;
	}

	@Override
	public void execute() {
		// The DAO calls toString on the id, so the location must already have one; the returned
		// row count is not checked, so the toast shows even when no row changed.
		locationInfoDAO.updateLocation(locationInfo);
		Toast.makeText(context, context.getString(R.string.messageLocationModified), Toast.LENGTH_SHORT).show();
		CommonPublisher.getInstance().notifyLocationsChanged();
	}
}
