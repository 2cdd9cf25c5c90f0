package com.weltatro.locationdetector.lib.listeners;

/**
 * Told when the ad space may be shown.
 */
public interface AdChangedListener {

    void onShowBanner();
}
