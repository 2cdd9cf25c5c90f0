/* Stand-in for Google Play services' MarkerOptions (not available here): a builder for a marker's values. */
package com.google.android.gms.maps.model;

/**
 * Drops title and draggable, unlike Play services' MarkerOptions, which keeps them for getTitle
 * and isDraggable.
 */
public final class MarkerOptions {

    private LatLng position;
    private String snippet;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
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
}
