package com.weltatro.locationdetector.lib.listeners;

import android.view.View;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.activity.GpsIndicatorContainer;

/**
 * Shows on the container's indicator whether the GPS signal is acceptable.
 */
public class GpsIndicatorListener extends AbstractLocationSubscriber {

    private GpsIndicatorContainer container;

    public GpsIndicatorListener(GpsIndicatorContainer container) {
        this.container = container;
        // a screen opens with the current state; later only changes are shown
        showState(LocationPublisher.getInstance().getGPSAvailable() ? R.drawable.ic_gps_available
                : R.drawable.ic_gps_unavailable);
    }

    @Override
    public void onGPSAvailable() {
        super.onGPSAvailable();
        showState(R.drawable.ic_gps_available);
    }

    @Override
    public void onGPSUnavailable() {
        super.onGPSUnavailable();
        showState(R.drawable.ic_gps_unavailable);
    }

    private void showState(int drawableId) {
        // null until a layout holding the indicator is set
        View indicator = container.getGpsIndicator();
        if (indicator != null) {
            indicator.setBackgroundResource(drawableId);
        }
    }
}
