package com.weltatro.locationdetector.lib.listeners;

/**
 * Told when a location was saved, changed or deleted.
 */
public interface LocationsChangedListener {

    void onLocationListChanged();
}
