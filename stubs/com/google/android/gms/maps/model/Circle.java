/* Stand-in for Google Play services' Circle (not available here): a circle on the in-memory GoogleMap. */
package com.google.android.gms.maps.model;

public final class Circle {

    private final LatLng center;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private boolean removed;

    // Stand-in only: GoogleMap.addCircle makes circles; the real class has no such constructor.
    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void remove() {
        removed = true;
    }

    // Stand-in accessor for tests: true once remove() was called; the map then drops the circle.
    public boolean isRemoved() {
        return removed;
    }
}
