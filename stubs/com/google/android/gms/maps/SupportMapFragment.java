/*
 * Stand-in for Google Play services' SupportMapFragment (not available here): a support-library
 * fragment showing a plain light view, with an in-memory GoogleMap behind it. It is inflated
 * from a layout <fragment> tag, so it keeps the public no-arg constructor.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private static final int MAP_BACKGROUND = 0xFFE5E3DF;

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND);
        return view;
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
