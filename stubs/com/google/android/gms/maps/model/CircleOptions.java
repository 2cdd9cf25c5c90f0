/* Stand-in for Google Play services' CircleOptions (not available here): a builder for a circle's values; only the radius is kept. */
package com.google.android.gms.maps.model;

public final class CircleOptions {

    private double radius;

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        return this;
    }

    public double getRadius() {
        return radius;
    }
}
