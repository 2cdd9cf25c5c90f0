package com.weltatro.locationdetector.lib.listeners;

import android.content.Context;
import android.location.Location;
import android.widget.TextView;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

/**
 * Writes each fix into the latitude, longitude and accuracy fields and keeps the last fix.
 */
public class SimpleLocationUpdater extends AbstractLocationSubscriber {

    private Context context;
    private TextView latitudeField;
    private TextView longitudeField;
    private TextView accuracyField;
    private Location currentLocation;

    public SimpleLocationUpdater(Context context, TextView latitudeField, TextView longitudeField, TextView accuracyField) {
        this.context = context;
        this.latitudeField = latitudeField;
        this.longitudeField = longitudeField;
        this.accuracyField = accuracyField;
    }

    /**
     * Coordinates are written as decimal degrees, so the saved text parses back as a double.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        currentLocation = location;
        latitudeField.setText(CommonUtils.getInstance().getCoordinateLabel(location.getLatitude(), false));
        longitudeField.setText(CommonUtils.getInstance().getCoordinateLabel(location.getLongitude(), false));
        accuracyField.setText(CommonUtils.getInstance().getAccuracyLabel(location.getAccuracy(), context.getString(R.string.notDefined)));
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }
}
