package com.weltatro.locationdetector.lib.listeners;

import android.location.Location;

/**
 * LocationSubscriber with empty callbacks; subclasses override what they need and call super.
 */
public abstract class AbstractLocationSubscriber implements LocationSubscriber {

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onGPSAvailable() {
    }

    @Override
    public void onGPSUnavailable() {
    }

    @Override
    public void onGPSEnabled() {
    }

    @Override
    public void onGPSDisabled() {
    }
}
