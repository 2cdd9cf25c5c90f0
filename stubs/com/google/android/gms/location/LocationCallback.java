/* Stand-in for Google Play services' LocationCallback (not available here): receives fixes. */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
