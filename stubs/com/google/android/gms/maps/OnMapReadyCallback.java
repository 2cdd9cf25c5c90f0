/* Stand-in for Google Play services' OnMapReadyCallback (not available here): told when a map is ready. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
