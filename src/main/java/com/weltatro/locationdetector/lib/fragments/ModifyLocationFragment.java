/*
 * Shows the location handed over through the tab manager in the detector layout, filling in its
 * coordinates, accuracy and name, and saves only the edited name through the modify command. The
 * DAO is created when the view state is restored, which comes before onStart, and is then opened
 * in each onStart and closed in each onStop, so its database handle is valid only while the
 * fragment is started.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

/**
 * Tab that changes the name of the location stored for it under SELECTED_LOCATION.
 */
public class ModifyLocationFragment extends Fragment {

    /**
     * Created once on the first restore and kept across stop and start, so the same helper is
     * reopened on each onStart.
     */
    private LocationInfoDAO locationInfoDAO;

    private LocationInfo locationInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_location_detector, container, false);
    }

    /**
     * Filled once the view state is restored: the name typed for the location shown before would
     * otherwise come back into the name field.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        locationInfo = ActionBarTabManager.getInstance().getData(ActionBarTabManager.SELECTED_LOCATION, LocationInfo.class, ModifyLocationFragment.class);
        // With no location there is nothing to edit: the toast shows, the fields keep their layout
        // defaults, and no save listener is set.
        if (locationInfo == null) {
            Toast.makeText(getActivity(), getString(R.string.messageFailedActivity), Toast.LENGTH_SHORT).show();
            return;
        }
        if (locationInfoDAO == null) {
            locationInfoDAO = new LocationInfoDAO(getActivity());
        }
        View view = getView();
        // The tip area of the shared layout is hidden on this tab.
        view.findViewById(R.id.tipLayout).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.latitudeField)).setText(locationInfo.getLatitude());
        ((TextView) view.findViewById(R.id.longitudeField)).setText(locationInfo.getLongitude());
        ((TextView) view.findViewById(R.id.accuracyField)).setText(CommonUtils.getInstance().getAccuracyLabel(locationInfo.getAccuracy(), getString(R.string.notDefined)));
        // Final so that the click listener can read the field's text at click time.
        final EditText nameField = (EditText) view.findViewById(R.id.nameField);
        nameField.setText(locationInfo.getName());
        ((ImageView) view.findViewById(R.id.saveCoordinateButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the name can change; coordinates and accuracy are saved as loaded.
                locationInfo.setName(nameField.getText().toString());
                // Changes the same locationInfo object, so the new name stays in it for later
                // clicks; the DAO must be open, which onStart ensures while the fragment is
                // started.
                LibCommandFactory.createModifyLocationCommand(getActivity(), locationInfo, locationInfoDAO).execute();
            }
        });
    }

    @Override
    public void onStart() {
        // Still null when no location was found on restore, so nothing is opened.
        if (locationInfoDAO != null) {
            locationInfoDAO.open();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (locationInfoDAO != null) {
            locationInfoDAO.close();
        }
        super.onStop();
    }
}
