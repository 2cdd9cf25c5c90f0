/*
 * Deletes a location's row by id, removes its item from the given adapter if there is one, shows a
 * toast, and tells the common publisher that the locations changed.
 */
package com.weltatro.locationdetector.lib.commands;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.CommonPublisher;

/**
 * Command that deletes a saved location, and its row from the list that shows it.
 */
public class DeleteLocationCommandImpl implements Command {

	private Context context;
	private LocationInfo locationInfo;
	private LocationInfoDAO locationInfoDAO;
	private ArrayAdapter<LocationInfo> adapter;
	/**
	 * Row index at the time the command was made; on execute, the item removed is whatever sits at
	 * that index, not the item found by id.
	 */
	private int position;

	public DeleteLocationCommandImpl(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO, ArrayAdapter<LocationInfo> adapter, int position) {
		this.context = context;
		this.locationInfo = locationInfo;
		this.locationInfoDAO = locationInfoDAO;
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void execute() {
		locationInfoDAO.deleteLocation(locationInfo);
		// A null adapter means no list shows the location, so only the database, the toast and the
		// publisher are involved.
		if (adapter != null) {
			adapter.remove(adapter.getItem(position));
		}
		Toast.makeText(context, context.getString(R.string.messageLocationDeleted), Toast.LENGTH_SHORT).show();
		CommonPublisher.getInstance().notifyLocationsChanged();
	}
}
