/* Stand-in for Google Play services' BitmapDescriptor (not available here): remembers which image a marker uses. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    // Stand-in accessor for tests: the drawable id, or 0 for a default (hue) marker.
    public int getResourceId() {
        return resourceId;
    }
}
