/*
 * Callbacks LocationPublisher invokes for fixes, signal-quality changes and the GPS menu switch.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.location.Location;

public interface LocationSubscriber {

    void onLocationChanged(Location location);

    void onGPSAvailable();

    void onGPSUnavailable();

    void onGPSEnabled();

    void onGPSDisabled();
}
