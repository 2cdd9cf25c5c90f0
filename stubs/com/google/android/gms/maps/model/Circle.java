/* Stand-in for Google Play services' Circle (not available here): a circle on the in-memory GoogleMap. */
package com.google.android.gms.maps.model;

public final class Circle {

    private final double radius;
    private boolean removed;

    // Stand-in only: GoogleMap.addCircle makes circles; the real class has no such constructor.
    public Circle(CircleOptions options) {
        this.radius = options.getRadius();
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        removed = true;
    }

    // Stand-in accessor for tests: true once remove() was called; the map then drops the circle.
    public boolean isRemoved() {
        return removed;
    }
}
