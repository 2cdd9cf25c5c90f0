/* Stand-in for Google Play services' LocationRequest (not available here): how often and how precisely to ask for fixes. */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // The real class's default: one fix an hour. The priority is not kept: the GPS provider is used.
    private static final long DEFAULT_INTERVAL_MS = 3600000L;

    private long interval = DEFAULT_INTERVAL_MS;

    public LocationRequest() {
    }

    public LocationRequest setPriority(int priority) {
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
