/*
 * Stand-in for Google Play services' Marker (not available here): a marker on the in-memory
 * GoogleMap. It copies the options' values when added, so later changes to the options do not
 * move it.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean removed;

    // Stand-in only: GoogleMap.addMarker makes markers; the real class has no such constructor.
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        removed = true;
    }

    // Stand-in accessor for tests: true once remove() was called; the map then drops the marker.
    public boolean isRemoved() {
        return removed;
    }
}
