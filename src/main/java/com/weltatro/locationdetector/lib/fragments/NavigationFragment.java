/*
 * Shows the name, stored accuracy, live distance and a pointing arrow for one location read from
 * ActionBarTabManager. onActivityCreated reads the location, fills the fixed fields and builds a
 * DistanceUpdater and a NavigateToLocationListener for the new view. onStart subscribes the
 * updater to LocationPublisher and starts navigation, and onStop undoes both. When no location is
 * stored, both listener fields stay null and onStart and onStop only make the framework calls.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.DistanceUpdater;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.listeners.NavigateToLocationListener;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

/**
 * Tab that navigates to the location stored for it under SELECTED_LOCATION: distance, accuracy
 * and an arrow pointing at it.
 */
public class NavigationFragment extends Fragment {

    private LocationInfo locationInfo;

    private DistanceUpdater distanceUpdater;

    private NavigateToLocationListener navigateToLocationListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_navigation, container, false);
    }

    /**
     * The view is new each time the tab is shown, so the listeners are made again for it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared first so that a failed lookup below leaves nothing from an earlier view;
        // otherwise onStart would restart listeners bound to views that are gone.
        distanceUpdater = null;
        navigateToLocationListener = null;
        locationInfo = ActionBarTabManager.getInstance().getData(ActionBarTabManager.SELECTED_LOCATION, LocationInfo.class, NavigationFragment.class);
        if (locationInfo == null) {
            // Without a location the tab shows a message and its fields stay unfilled; the null
            // listener fields keep onStart and onStop from subscribing.
            Toast.makeText(getActivity(), getString(R.string.messageFailedActivity), Toast.LENGTH_SHORT).show();
            return;
        }
        View view = getView();
        ((TextView) view.findViewById(R.id.nameField)).setText(locationInfo.getName() != null ? locationInfo.getName() : getString(R.string.notDefined));
        ((TextView) view.findViewById(R.id.locationAccuracy)).setText(CommonUtils.getInstance().getAccuracyLabel(locationInfo.getAccuracy(), getString(R.string.notDefined)));

        LinearLayout arrowLayout = (LinearLayout) view.findViewById(R.id.navigationArrowLayout);
        // Both listeners take the target as numeric latitude and longitude. The updater's
        // constructor puts the not-defined text in both fields, so they read that way until the
        // first fix arrives.
        distanceUpdater = new DistanceUpdater(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue(),
                (TextView) view.findViewById(R.id.distanceField), (TextView) view.findViewById(R.id.currentAccuracy),
                getString(R.string.notDefined));
        navigateToLocationListener = new NavigateToLocationListener(getActivity(), arrowLayout,
                locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());
        // The arrow comes from the listener, so the view placed in the layout is the same one the
        // listener turns.
        arrowLayout.addView(navigateToLocationListener.getArrow());
    }

    @Override
    public void onStart() {
        // Only the navigation listener is tested, because both fields are set together in
        // onActivityCreated; when it is non-null, the updater is too.
        if (navigateToLocationListener != null) {
            LocationPublisher.getInstance().addLocationSubscriber(distanceUpdater);
            navigateToLocationListener.startNavigation();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (navigateToLocationListener != null) {
            // Removing the subscriber stops LocationPublisher from writing into this tab's text
            // views while the tab is stopped.
            LocationPublisher.getInstance().removeLocationSubscriber(distanceUpdater);
            navigateToLocationListener.stopNavigation();
        }
        super.onStop();
    }
}
