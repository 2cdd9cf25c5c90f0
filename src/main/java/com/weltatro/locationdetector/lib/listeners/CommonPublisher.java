/*
 * Process-wide singleton that passes a locations-changed event to its registered listeners.
 * getInstance creates it lazily under the class lock. A listener is added at most once and never
 * as null, and notifyLocationsChanged calls each one in the order it was added.
 */
package com.weltatro.locationdetector.lib.listeners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners that the stored locations changed.
 */
public class CommonPublisher {

    private static CommonPublisher instance;

    /**
     * Copy-on-write, so a listener may remove itself while it is being notified.
     */
    private List<LocationsChangedListener> locationsChangedListeners = new CopyOnWriteArrayList<LocationsChangedListener>();

    private CommonPublisher() {

    }

    public static synchronized CommonPublisher getInstance() {
        if (instance == null) {
            instance = new CommonPublisher();
        }
        return instance;
    }

    public void addLocationsChangedListener(LocationsChangedListener listener) {
        if (listener != null && !locationsChangedListeners.contains(listener)) {
            locationsChangedListeners.add(listener);
        }
    }

    public void removeLocationsChangedListener(LocationsChangedListener listener) {
        locationsChangedListeners.remove(listener);
    }

    public void notifyLocationsChanged() {
        for (LocationsChangedListener listener : locationsChangedListeners) {
            listener.onLocationListChanged();
        }
    }
}
