/* Stand-in for Google Play services' LocationRequest (not available here): how often and how precisely to ask for fixes. */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // The real class's defaults: balanced power accuracy, one fix an hour.
    private static final int DEFAULT_PRIORITY = 102;
    private static final long DEFAULT_INTERVAL_MS = 3600000L;

    private int priority = DEFAULT_PRIORITY;
    private long interval = DEFAULT_INTERVAL_MS;

    public LocationRequest() {
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
