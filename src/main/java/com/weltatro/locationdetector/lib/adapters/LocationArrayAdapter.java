/*
 * Binds saved locations to list rows of one layout: each call reuses a recycled row when the list
 * offers one and writes all four texts into it.
 */
package com.weltatro.locationdetector.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

import java.util.List;

/**
 * Rows of the saved locations: name, coordinates, creation date and accuracy.
 */
public class LocationArrayAdapter extends ArrayAdapter<LocationInfo> {

    public LocationArrayAdapter(Context context, List<LocationInfo> locations) {
        super(context, R.layout.row_location, locations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only the inflation is skipped; every field is
        // rewritten below, so no text from the earlier item stays.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_location, parent, false);
        LocationInfo locationInfo = getItem(position);
        // Shown when the creation date is missing, and also passed to getAccuracyLabel along with
        // the accuracy.
        String notDefined = getContext().getString(R.string.notDefined);

        ((TextView) row.findViewById(R.id.rowName)).setText(locationInfo.getName());
        ((TextView) row.findViewById(R.id.rowCoordinates)).setText(locationInfo.getLatitude() + ", " + locationInfo.getLongitude());
        ((TextView) row.findViewById(R.id.rowDate)).setText(locationInfo.getCreationDate() != null
                ? CommonUtils.getInstance().formatDate(locationInfo.getCreationDate()) : notDefined);
        ((TextView) row.findViewById(R.id.rowAccuracy)).setText(CommonUtils.getInstance().getAccuracyLabel(locationInfo.getAccuracy(), notDefined));
        return row;
    }
}
