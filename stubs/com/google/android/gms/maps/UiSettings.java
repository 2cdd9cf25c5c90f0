/* Stand-in for Google Play services' UiSettings (not available here): the map's gesture switch; nothing here reads it. */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
