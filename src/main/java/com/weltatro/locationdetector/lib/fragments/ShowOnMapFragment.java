/*
 * Hosts a Google map that shows the location and the optional collection ActionBarTabManager holds
 * for this tab, and handles the user's actions on it. onActivityCreated builds a
 * GoogleMapManagerImpl and passes it both values; onStart and onStop set up and tear down the map
 * info, and onDestroyView destroys the manager and drops it. Tapping a saved marker opens a menu
 * whose choices store the location for the target tab and switch to it, share it, or delete it
 * after confirmation and redraw the map. Adding or navigating from a map point only shows a
 * message.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.map.LocationPointCreatorListener;
import com.weltatro.locationdetector.lib.map.google.GoogleMapManagerImpl;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

import java.util.Collection;

/**
 * Map tab: shows the location stored for it under SELECTED_LOCATION, the user's position and,
 * when given under ALL_LOCATIONS, those locations. The camera is kept under MAP_STATE between two
 * openings of the tab.
 */
public class ShowOnMapFragment extends Fragment implements LocationPointCreatorListener {

    /**
     * Made in onActivityCreated and nulled in onDestroyView, so it is usable only between those
     * two calls.
     */
    private GoogleMapManagerImpl mapManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_on_map, container, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarTabManager tabManager = ActionBarTabManager.getInstance();
        mapManager = new GoogleMapManagerImpl(this);
        // Both values are read for this fragment's class. The collection comes back through an
        // unchecked cast, which is why the warning is suppressed.
        mapManager.setLocationInfo(tabManager.getData(ActionBarTabManager.SELECTED_LOCATION, LocationInfo.class, ShowOnMapFragment.class));
        Collection<LocationInfo> allLocations = tabManager.getData(ActionBarTabManager.ALL_LOCATIONS, Collection.class, ShowOnMapFragment.class);
        mapManager.setAllLocations(allLocations);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Map info is set up on every start and torn down on every stop, so it is live only while
        // the tab is visible.
        mapManager.initMapInfo();
    }

    @Override
    public void onStop() {
        mapManager.deInitMapInfo();
        super.onStop();
    }

    /**
     * Keeps the camera for the next opening of the tab.
     */
    @Override
    public void onDestroyView() {
        mapManager.destroy();
        // The manager goes away with the view; onActivityCreated builds a new one when the view is
        // made again.
        mapManager = null;
        super.onDestroyView();
    }

    @Override
    public void onLocationAdd(LocationInfo point) {
        // Saving a point from this map is not offered; the user only sees a message.
        Toast.makeText(getActivity(), getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationNavigate(LocationInfo point) {
        Toast.makeText(getActivity(), getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
    }

    /**
     * A read-only map keeps no tapped point.
     */
    @Override
    public void onLocationChange(LocationInfo point) {
        // Boolean.TRUE.equals is false both for a missing flag and for false, so the marker is
        // removed only when READ_ONLY is set to true. A null point means the marker is already
        // gone.
        if (point != null && Boolean.TRUE.equals(ActionBarTabManager.getInstance().getData(ActionBarTabManager.READ_ONLY, Boolean.class, ShowOnMapFragment.class))) {
            mapManager.removeNewLocationMarker();
        }
    }

    /**
     * Offers the tapped location's operations, as the list tab does.
     */
    @Override
    public void onLocationTap(final LocationInfo location) {
        // In onClick the chosen item is matched back by its text, so each branch must compare
        // against the same string resource as its menu item.
        final CharSequence[] items = {getString(R.string.dialogOperationModify), getString(R.string.dialogOperationNavigate),
                getString(R.string.dialogOperationSend), getString(R.string.dialogOperationRemove)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialogChooseOperationHeader));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                ActionBarTabManager tabManager = ActionBarTabManager.getInstance();
                if (getString(R.string.dialogOperationModify).equals(items[item])) {
                    // The location is stored under the target tab's own class before switching, so
                    // that tab finds it when it reads SELECTED_LOCATION.
                    tabManager.setData(ActionBarTabManager.SELECTED_LOCATION, location, ModifyLocationFragment.class);
                    LibCommandFactory.createGotoTabCommand(R.string.gotoModify).execute();
                } else if (getString(R.string.dialogOperationNavigate).equals(items[item])) {
                    tabManager.setData(ActionBarTabManager.SELECTED_LOCATION, location, NavigationFragment.class);
                    LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();
                } else if (getString(R.string.dialogOperationSend).equals(items[item])) {
                    LibCommandFactory.createShareLocationInfo(getActivity(), location).execute();
                } else if (getString(R.string.dialogOperationRemove).equals(items[item])) {
                    confirmRemove(location);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Asks before deleting; setCancelable(false) means the dialog closes only through one of its
     * two buttons.
     */
    private void confirmRemove(final LocationInfo location) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The location's name is the format's single argument.
        builder.setMessage(String.format(getString(R.string.messageConfirmDeleteLocation), location.getName()))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The DAO is opened just for this one delete and closed right after it;
                        // the null and -1 go to the delete command as they stand.
                        LocationInfoDAO locationInfoDAO = new LocationInfoDAO(getActivity());
                        locationInfoDAO.open();
                        LibCommandFactory.createDeleteLocationCommand(getActivity(), location, locationInfoDAO, null, -1).execute();
                        locationInfoDAO.close();
                        // When the deleted location is the one selected for this tab, the
                        // selection is cleared in both the tab data and the manager, so the redraw
                        // no longer shows it.
                        if (location.equals(ActionBarTabManager.getInstance().getData(ActionBarTabManager.SELECTED_LOCATION, LocationInfo.class, ShowOnMapFragment.class))) {
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, null, ShowOnMapFragment.class);
                            mapManager.setLocationInfo(null);
                        }
                        // Tearing down and setting up again redraws the map from the manager's
                        // current data after the delete.
                        mapManager.deInitMapInfo();
                        mapManager.initMapInfo();
                    }
                })
                .setNegativeButton(getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
