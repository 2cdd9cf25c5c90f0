/*
 * Stand-in for Google Play services' FusedLocationProviderClient (not available here): it hands
 * requests on to Android's own LocationManager GPS provider (so under Robolectric the
 * ShadowLocationManager of the given context drives it) and passes each fix to the callback.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final Context context;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * A null looper means the main looper. Asking again for the same callback replaces its
     * earlier request. Throws SecurityException without the location permission, as the real one.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper)
            throws SecurityException {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                listener, looper != null ? looper : Looper.getMainLooper());
        listeners.put(callback, listener);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            getLocationManager().removeUpdates(listener);
        }
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
