/*
 * Turns an on-screen arrow toward a fixed target coordinate. It combines the compass heading from
 * a NorthDirectionPublisher with the bearing from the latest location fix. Both kinds of event
 * feed invalidateValues, which rotates the arrow only while a position is known, and updateTip,
 * which rebuilds the hint text and its visibility. startNavigation subscribes to the compass and
 * to the LocationPublisher singleton; stopNavigation unsubscribes from both. Losing the signal
 * clears the position and resets the arrow to 0.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.app.Activity;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.geo.GeoCalculatorFactory;
import com.weltatro.locationdetector.lib.geo.NorthDirectionListener;
import com.weltatro.locationdetector.lib.geo.NorthDirectionPublisher;
import com.weltatro.locationdetector.lib.geo.NorthDirectionPublisherFactory;
import com.weltatro.locationdetector.lib.views.NavigationArrow;

public class NavigateToLocationListener extends AbstractLocationSubscriber implements NorthDirectionListener {

    private NavigationArrow arrow;
    /**
     * Boxed so that null can mean no usable position yet; resetFromPoint sets both coordinates
     * back to null.
     */
    private Double fromLatitude;
    private Double fromLongitude;
    private Activity context;
    private double toLatitude;
    private double toLongitude;
    private float northRotation;
    private NorthDirectionPublisher northPublisher;
    private boolean showTips = true;
    /**
     * Starts at 0, which is not SENSOR_STATUS_ACCURACY_HIGH, so the rotate-phone hint shows until
     * the sensor reports high accuracy.
     */
    private int accuracy;

    public NavigateToLocationListener(final Activity context, final View arrowView,
                                      final double latitude, final double longitude) {
        this.context = context;
        this.toLatitude = latitude;
        this.toLongitude = longitude;
        this.arrow = new NavigationArrow(context, arrowView);
        this.northPublisher = NorthDirectionPublisherFactory.createPublisher(context);
        // The listener is registered here, but sensor events only start after startNavigation.
        this.northPublisher.addListener(this);
        this.accuracy = 0;

        // Must run after the arrow is created, because resetting rotates the arrow.
        resetFromPoint();

        ((ImageView) context.findViewById(R.id.closeTipButtonNavigation)).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closing the tip hides it for the lifetime of this listener; updateTip
                        // then always takes the hiding branch.
                        showTips = false;
                        updateTip();
                    }
                }
        );

        updateTip();
    }

    @Override
    public void northRotationChanged(float northAzimuthDegree) {
        this.northRotation = northAzimuthDegree;
        invalidateValues();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        this.fromLatitude = location.getLatitude();
        this.fromLongitude = location.getLongitude();
        invalidateValues();
    }

    @Override
    public void onGPSAvailable() {
        super.onGPSAvailable();
    }

    @Override
    public void onGPSUnavailable() {
        super.onGPSUnavailable();
        // The next fix restores the position and the arrow rotation.
        resetFromPoint();
    }

    public void startNavigation() {
        northPublisher.startListening();
        LocationPublisher.getInstance().addLocationSubscriber(this);
    }

    public void stopNavigation() {
        northPublisher.stopListening();
        LocationPublisher.getInstance().removeLocationSubscriber(this);
    }

    public NavigationArrow getArrow() {
        return arrow;
    }

    private void invalidateValues() {
        double toRotation = 0;
        if (fromLatitude != null && fromLongitude != null) {
            toRotation = GeoCalculatorFactory.getDefaultCalculator().getRotation(
                    fromLatitude, fromLongitude,
                    toLatitude, toLongitude);
            // Example: northRotation 30 and toRotation 90 give -(30 - 90) = 60, so the arrow is
            // rotated by 60.
            arrow.applyRotation((float) -(northRotation - toRotation));
        }
        // Runs even without a position, so the hint can show the waiting or permission message.
        updateTip();
    }

    private void resetFromPoint() {
        fromLatitude = null;
        fromLongitude = null;
        arrow.applyRotation(0);
        updateTip();
    }

    @Override
    public void onAccuracyChanged(int accuracy) {
        this.accuracy = accuracy;
        updateTip();
    }

    private void updateTip() {
        TextView tipText = (TextView) context.findViewById(R.id.tipTextNavigation);
        // Returns without changes when the current layout has no navigation tip text.
        if (tipText == null)
            return;

        String text = "";
        // Example: sensors present but accuracy medium gives the rotate-phone hint; with no
        // sensors at all, the missing-sensors text appears instead.
        if (!northPublisher.hasSensors() || accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
            text += " * " +
                    (northPublisher.hasSensors()
                            ? context.getString(R.string.rotatePhoneInfo)
                            : context.getString(R.string.missingSensors));
        }
        if (fromLatitude == null || fromLongitude == null) {
            // With no position yet, the hint tells the user either to wait for a fix or to grant
            // location permission.
            if (LocationPublisher.getInstance().hasLocationsPermissions()) {
                text += "\n\n * " + context.getString(R.string.messageWaitUntilDetectection);
            } else {
                text += "\n\n * " + context.getString(R.string.mainTipPermissions);
            }
        }

        tipText.setText(text);

        RelativeLayout tipLayout = (RelativeLayout) context.findViewById(R.id.tipLayoutNavigation);
        // Net effect: the layout is visible only when tips are allowed and the text is non-empty.
        // Empty text or a closed tip always hides it.
        if (showTips && (!text.isEmpty() || tipLayout.getVisibility() == View.GONE)) {
            if (!text.isEmpty() && tipLayout.getVisibility() != View.VISIBLE) {
                tipLayout.setVisibility(View.VISIBLE);
            }
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }
}
