/*
 * Shows the device's current coordinates, saves them as a named location, and can fill in the name
 * from a reverse-geocoded address. A lazily built SimpleLocationUpdater, bound to the three
 * coordinate text views, and this fragment subscribe to LocationPublisher between onStart and
 * onStop. Each location change hides the tip once a latitude is displayed and starts a
 * GetLocationNameTask. That task looks up one address in the background, and onPostExecute writes
 * the resulting name into the detected-name checkbox label. The isPaused and taskPending flags,
 * shared by the lifecycle callbacks and the task, stop lookups while the fragment is stopped or
 * another lookup is running.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.AdChangedListener;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.listeners.LocationSubscriber;
import com.weltatro.locationdetector.lib.listeners.SimpleLocationUpdater;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.utils.CommonUtils;
import com.weltatro.locationdetector.lib.utils.StringUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationDetectorFragment extends Fragment implements LocationSubscriber, AdChangedListener {

    private LocationInfoDAO locationInfoDAO;
    /**
     * Cached in init and refreshed in onStart; used by the listeners and the task.
     */
    private Activity activity;
    /**
     * Built on demand by getSimpleLocationUpdater and cleared in onDestroyView, so a recreated
     * view gets an updater bound to its new text views.
     */
    private SimpleLocationUpdater simpleLocationUpdater;
    /**
     * Set while a geocoder lookup runs. A task started during that time returns null at once and
     * leaves the label unchanged.
     */
    private boolean taskPending;
    /**
     * Created in init; the task checks it for null before use.
     */
    private Geocoder geocoder;
    /**
     * True from onStop until the next onStart. Both the task and updateDetectedLocationName check
     * it so no views are written while stopped.
     */
    private boolean isPaused;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_location_detector, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
    }

    @Override
    public void onDestroyView() {
        simpleLocationUpdater = null;

        super.onDestroyView();
    }


    private void init() {

        // The tip text chosen below depends on whether location permission is held at this point.
        LocationPublisher.getInstance().requestPermissions();

        activity = getActivity();
        locationInfoDAO = new LocationInfoDAO(activity);
        locationInfoDAO.open();

        ImageView closeButton = (ImageView) activity.findViewById(R.id.closeTipButtonMain);
        closeButton.setVisibility(View.GONE);
        TextView tipText = (TextView) activity.findViewById(R.id.tipTextMain);

        if (LocationPublisher.getInstance().hasLocationsPermissions()) {
            tipText.setText(getString(R.string.mainTip));
        } else {
            tipText.setText(getString(R.string.mainTipPermissions));
        }

        Button saveLocationButton = (Button) activity.findViewById(R.id.saveCoordinateButton);
        final CheckBox detectedNameCheckbox = (CheckBox) activity.findViewById(R.id.detectedNameCB);

        geocoder = new Geocoder(activity, Locale.getDefault());
        // The detected-name checkbox is shown only when a geocoder backend is present; otherwise
        // it stays hidden and no name lookup is started here.
        if (geocoder.isPresent()) {

            detectedNameCheckbox.setVisibility(View.VISIBLE);
            detectedNameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // In the advanced version the name field is disabled while the detected name
                    // is used, the label is reset, and a new lookup starts. Otherwise the check is
                    // undone and a toast is shown.
                    if (ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {

                        activity.findViewById(R.id.nameFieldMain).setEnabled(!detectedNameCheckbox.isChecked());
                        updateDetectedLocationName(activity.getString(R.string.notDefined));
                        new GetLocationNameTask().execute(getSimpleLocationUpdater().getCurrentLocation());

                    } else {
                        detectedNameCheckbox.setChecked(false);
                        Toast.makeText(activity, getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            updateDetectedLocationName(activity.getString(R.string.notDefined));
            // Initial lookup. If there is no fix yet, the task receives null and produces the
            // not-defined text.
            new GetLocationNameTask().execute(getSimpleLocationUpdater().getCurrentLocation());

        } else {
            detectedNameCheckbox.setVisibility(View.GONE);
        }

        final CheckBox autoNameCheckbox = (CheckBox) activity.findViewById(R.id.autoName);
        autoNameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The auto-name option is for the advanced version only; any attempt to check it
                // is reverted.
                if (!ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
                    autoNameCheckbox.setChecked(false);
                    Toast.makeText(activity, getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
                }
            }
        });

        saveLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText nameField = (EditText) activity.findViewById(R.id.nameFieldMain);
                String locationName = nameField.getText().toString();
                LocationInfo locationInfo = new LocationInfo();

                Location currentLocation = getSimpleLocationUpdater().getCurrentLocation();
                // Coordinates are stored as decimal strings. With no fix yet, latitude, longitude
                // and accuracy are all passed to the save command as null.
                locationInfo.setLatitude(currentLocation != null ? Double.toString(currentLocation.getLatitude()) : null);
                locationInfo.setLongitude(currentLocation != null ? Double.toString(currentLocation.getLongitude()) : null);
                locationInfo.setAccuracy(currentLocation != null ? Float.valueOf(currentLocation.getAccuracy()) : null);

                if (ApplicationCommonConfiguration.getInstance().isAdvancedVersion() && autoNameCheckbox.isChecked()) {
                    // Worked example: a typed name "Home" becomes "Home_" plus the formatted
                    // current date, and an empty name becomes just the formatted date. Without the
                    // advanced version or the checkbox, the typed text is used unchanged.
                    locationInfo.setName(StringUtils.isEmpty(locationName) ? CommonUtils.getInstance().formatDate(new Date()) : locationName + "_" + CommonUtils.getInstance().formatDate(new Date()));
                } else {
                    locationInfo.setName(locationName);
                }

                LibCommandFactory.createSaveLocationCommand(activity, locationInfo, locationInfoDAO, true).execute();
            }
        });
    }

    @Override
    public void onStart() {
        isPaused = false;
        activity = getActivity();
        // Reopened because onStop closes it.
        locationInfoDAO.open();

        // The updater is added before the fragment; onLocationChanged reads the latitude text and
        // current location that the updater maintains.
        LocationPublisher.getInstance().addLocationSubscriber(getSimpleLocationUpdater());
        LocationPublisher.getInstance().addLocationSubscriber(this);

        ApplicationCommonConfiguration.getInstance().setAdvertisementListener(this);
        onShowBanner();

        // The label is reset on every start; the next location change brings a fresh name.
        updateDetectedLocationName(activity.getString(R.string.notDefined));

        super.onStart();
    }

    @Override
    public void onShowBanner() {

        Boolean isAdAvailable = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);

        if(isAdAvailable != null && isAdAvailable.booleanValue()) {
            if(getActivity().findViewById(R.id.adSpaceMain) != null) {
                getActivity().findViewById(R.id.adSpaceMain).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        isPaused = true;
        locationInfoDAO.close();

        LocationPublisher.getInstance().removeLocationSubscriber(getSimpleLocationUpdater());
        LocationPublisher.getInstance().removeLocationSubscriber(this);


        super.onStop();
    }

    /**
     * Needs activity set and the layout attached, because the updater is bound to the three
     * coordinate views on first use.
     */
    private SimpleLocationUpdater getSimpleLocationUpdater() {
        if (simpleLocationUpdater == null) {
            simpleLocationUpdater = new SimpleLocationUpdater(activity,
                    (TextView) activity.findViewById(R.id.latitudeFieldMain),
                    (TextView) activity.findViewById(R.id.longitudeFieldMain),
                    (TextView) activity.findViewById(R.id.accuracyFieldMain));
        }
        return simpleLocationUpdater;
    }

    /**
     * GPS availability and enable/disable events are ignored by this fragment.
     */
    @Override
    public void onGPSUnavailable() {

    }

    @Override
    public void onGPSAvailable() {

    }

    @Override
    public void onGPSEnabled() {

    }

    @Override
    public void onGPSDisabled() {

    }

    @Override
    public void onLocationChanged(Location location) {

        String latitudeText = ((TextView) activity.findViewById(R.id.latitudeFieldMain)).getText().toString();
        RelativeLayout tipLayout = (RelativeLayout) activity.findViewById(R.id.tipLayoutMain);

        // The tip is hidden once the latitude field shows text, which happens after the updater
        // has displayed a fix.
        if (!StringUtils.isEmpty(latitudeText) && tipLayout.getVisibility() != View.GONE) {
            tipLayout.setVisibility(View.GONE);
        }

        // Every location change starts a task, and taskPending drops those that arrive while a
        // lookup is still running.
        new GetLocationNameTask().execute(getSimpleLocationUpdater().getCurrentLocation());
    }

    private class GetLocationNameTask extends AsyncTask<Location, Void, String> {

        @Override
        protected String doInBackground(Location... params) {

            // A null result means the run was skipped, and onPostExecute then leaves the label as
            // it is.
            if (taskPending || activity == null || isPaused) {
                return null;
            }

            taskPending = true;
            List<Address> addresses = null;
            Location location = params[0];
            String locationName = null;

            if (location != null && geocoder != null && geocoder.isPresent()) {

                try {
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            1); // Return at most one address.
                } catch (IOException ioException) {
                    // An I/O failure leaves addresses null, so the result becomes the not-defined
                    // text.
                    ioException.printStackTrace();
                }

                // The name is built in order: locality, else sub-locality, with the thoroughfare
                // appended only to one of those. If neither is present, the sub-admin area, then
                // the admin area, then the country name is used. Example: locality "Springfield"
                // and thoroughfare "Main St" give "Springfield, Main St", while an address with
                // only a country gives that country's name.
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);

                    locationName = address.getLocality();

                    if (locationName == null && address.getSubLocality() != null) {
                        locationName = address.getSubLocality();
                    }

                    if (locationName != null && address.getThoroughfare() != null) {
                        locationName += ", " + address.getThoroughfare();
                    }

                    if (locationName == null && address.getSubAdminArea() != null) {
                        locationName = address.getSubAdminArea();

                    }

                    if (locationName == null && address.getAdminArea() != null) {
                        locationName = address.getAdminArea();
                    }

                    if (locationName == null && address.getCountryName() != null) {
                        locationName = address.getCountryName();
                    }
                }
            }

            // Cleared before returning so the next location change can start a lookup.
            taskPending = false;

            return locationName != null ? locationName : activity.getString(R.string.notDefined);

        }

        @Override
        protected void onPostExecute(String result) {
            // Only skipped runs return null; any other result, including the not-defined text,
            // replaces the label.
            if (result != null) {
                updateDetectedLocationName(result);
            }
        }
    }

    private synchronized void updateDetectedLocationName(final String result) {

        // Results that arrive after onStop are dropped so they are not written into the views of a
        // stopped fragment.
        if (isPaused) {
            return;
        }

        CheckBox detectedNameCheckbox = (CheckBox) activity.findViewById(R.id.detectedNameCB);
        detectedNameCheckbox.setText(activity.getString(R.string.detectedName, result));

        // The name field is overwritten only while the detected-name box is checked, so a name the
        // user typed is otherwise kept.
        if (detectedNameCheckbox.isChecked()) {
            EditText nameField = (EditText) activity.findViewById(R.id.nameFieldMain);
            nameField.setText(result);
        }
    }
}
