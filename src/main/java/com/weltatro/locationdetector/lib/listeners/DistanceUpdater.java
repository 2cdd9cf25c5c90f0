/*
 * Acts as a LocationPublisher subscriber that shows two values in text views: the distance from
 * each new fix to a fixed target, and that fix's accuracy. The constructor and onGPSUnavailable
 * both put the not-defined text in the fields, so they show no stale values before the first fix
 * or after the signal is lost.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.location.Location;
import android.widget.TextView;

import com.weltatro.locationdetector.lib.geo.GeoCalculatorFactory;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

/**
 * Shows the distance to a target and the current accuracy on each fix.
 */
public class DistanceUpdater extends AbstractLocationSubscriber {

    private double targetLatitude;
    private double targetLongitude;
    private TextView distanceField;
    private TextView currentAccuracyField;
    private String notDefined;

    public DistanceUpdater(double targetLatitude, double targetLongitude, TextView distanceField,
                           TextView currentAccuracyField, String notDefined) {
        this.targetLatitude = targetLatitude;
        this.targetLongitude = targetLongitude;
        this.distanceField = distanceField;
        this.currentAccuracyField = currentAccuracyField;
        this.notDefined = notDefined;
        clearFields();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // GeoCalculator gives the distance in metres on the ellipsoid, from the current fix to the
        // target.
        double distance = GeoCalculatorFactory.getDefaultCalculator().getDistance(
                location.getLatitude(), location.getLongitude(), targetLatitude, targetLongitude);
        distanceField.setText(CommonUtils.getInstance().getDistanceLabel(distance));
        currentAccuracyField.setText(CommonUtils.getInstance().getAccuracyLabel(location.getAccuracy(), notDefined));
    }

    /**
     * With the signal lost, neither value is known.
     */
    @Override
    public void onGPSUnavailable() {
        super.onGPSUnavailable();
        clearFields();
    }

    private void clearFields() {
        // The not-defined text is also what the accuracy label shows when the fix's accuracy is
        // unknown, so both states read the same.
        distanceField.setText(notDefined);
        currentAccuracyField.setText(notDefined);
    }
}
