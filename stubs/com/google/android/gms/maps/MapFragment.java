/*
 * Stand-in for Google Play services' MapFragment (not available here): a framework fragment
 * showing a plain light view, with an in-memory GoogleMap behind it. As with the real one,
 * getMapAsync hands the map over later, on the main thread.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private static final int MAP_BACKGROUND = 0xFFE5E3DF;

    private GoogleMap map;

    public MapFragment() {
    }

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = getMap();
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(readyMap));
    }

    // Stand-in accessor for tests: the map that getMapAsync delivers (made on first call).
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
