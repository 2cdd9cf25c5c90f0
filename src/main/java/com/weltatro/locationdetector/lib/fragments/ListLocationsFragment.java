/*
 * Shows the locations returned by the DAO's getAllLocations in a ListView and lets the user pick
 * an action for a tapped entry from a dialog. The DAO is opened in init and onStart and closed in
 * onStop. The list is rebuilt on start, after a favorite flag changes, and whenever
 * CommonPublisher reports a change. Actions that switch tabs first store the chosen location, and
 * for the map some extra settings, in ActionBarTabManager keyed by the target fragment class, then
 * run a goto-tab command.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.adapters.LocationArrayAdapter;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.AdChangedListener;
import com.weltatro.locationdetector.lib.listeners.CommonPublisher;
import com.weltatro.locationdetector.lib.listeners.LocationsChangedListener;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

import java.util.List;

public class ListLocationsFragment extends Fragment implements LocationsChangedListener, AdChangedListener {

    /**
     * Created in init; reopened in onStart and closed in onStop. Used by the dialog handlers and
     * handed to the delete command.
     */
    protected LocationInfoDAO locationInfoDAO;
    /**
     * Replaced on every updateLocationsList call. The delete command receives this adapter
     * together with the tapped position, so that position refers to the adapter that was current
     * when the dialog opened.
     */
    protected ArrayAdapter<LocationInfo> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_location_list, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because it finds the list through
        // getActivity(), which needs this fragment's view attached to the activity.
        init();
    }

    @Override
    public void onStart() {
        // Reopened because onStop closes it. The list is then reloaded so changes made while the
        // fragment was stopped appear.
        locationInfoDAO.open();
        updateLocationsList();
        // After registering for banner callbacks, onShowBanner is called directly so a banner that
        // is already available is shown without waiting for a callback.
        ApplicationCommonConfiguration.getInstance().setAdvertisementListener(this);
        onShowBanner();
        // Registered only between onStart and onStop, so change notifications reach this fragment
        // only while it is started.
        CommonPublisher.getInstance().addLocationsChangedListener(this);

        super.onStart();
    }

    @Override
    public void onShowBanner() {

        // A missing value (null) counts as not available. This method only makes the ad view
        // visible and never hides it.
        Boolean isAdAvailable = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);

        if(isAdAvailable != null && isAdAvailable.booleanValue()) {
            if(getAdView() != null) {
                getAdView().setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onStop() {
        locationInfoDAO.close();
        CommonPublisher.getInstance().removeLocationsChangedListener(this);
        super.onStop();
    }

    /**
     * Builds a new adapter over a fresh query instead of changing the old one, so each refresh
     * replaces the whole list contents.
     */
    protected void updateLocationsList() {

        List<LocationInfo> result = locationInfoDAO.getAllLocations();

        adapter = new LocationArrayAdapter(getActivity(), result);

        getLocationsListView().setAdapter(adapter);

    }

    protected ListView getLocationsListView() {
        // Looked up through the activity's view hierarchy on each call and not cached.
        return (ListView) getActivity().findViewById(R.id.locationsList);
    }

    protected TextView getAdView() {
        return (TextView) getActivity().findViewById(R.id.adSpaceLocations);
    }

    private void init() {

        locationInfoDAO = new LocationInfoDAO(getActivity());
        locationInfoDAO.open();

        getLocationsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                final Context context = getActivity();
                final LocationInfo locationInfo = (LocationInfo) parent.getItemAtPosition(position);
                // The first entry shows remove or add depending on the current favorite flag, so
                // the menu has seven entries in both cases.
                final CharSequence[] items = {locationInfo.isFavorite() ? getString(R.string.dialogOperationFavoriteRemove) : getString(R.string.dialogOperationFavoriteAdd),
                                              getString(R.string.dialogOperationModify),
                                              getString(R.string.dialogOperationShowOnMap),
                                              getString(R.string.dialogOperationNavigate),
                                              getString(R.string.dialogOperationSend),
                                              getString(R.string.dialogOperationRequestSightseeing),
                                              getString(R.string.dialogOperationRemove)};
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setTitle(getString(R.string.dialogChooseOperationHeader));
                alert.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The chosen entry is identified by comparing its label with the string
                        // resources rather than by its index. The branch order therefore does not
                        // depend on the order of the items array.
                        if (getString(R.string.dialogOperationRemove).equals(items[which])) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // The location name is formatted into the confirmation text. The
                            // dialog is not cancelable, so it closes only through its two buttons.
                            builder.setMessage(String.format(getString(R.string.messageConfirmDeleteLocation), locationInfo.getName()))
                                   .setCancelable(false)
                                   .setPositiveButton(context.getString(R.string.dialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int id) {
                                             // position and locationInfo were captured when the
                                             // list item was tapped; the command gets both plus
                                             // the DAO and adapter.
                                             LibCommandFactory.createDeleteLocationCommand(getActivity(), locationInfo, locationInfoDAO, adapter, position).execute();
                                         }
                                   })
                                   .setNegativeButton(context.getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int id) {
                                             // Declining only closes the dialog; nothing is
                                             // deleted.
                                             dialog.cancel();
                                         }
                                   });

                            builder.create().show();

                        } else if (getString(R.string.dialogOperationModify).equals(items[which])) {

                            // Stored under the modify fragment's class so that tab can read the
                            // selected location when it is shown.
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, locationInfo, ModifyLocationFragment.class);
                            LibCommandFactory.createGotoTabCommand(R.string.gotoModify).execute();

                        } else if (getString(R.string.dialogOperationSend).equals(items[which])) {

                            LibCommandFactory.createShareLocationInfo(getActivity(), locationInfo).execute();

                        } else if (getString(R.string.dialogOperationRequestSightseeing).equals(items[which])) {

                            LibCommandFactory.createClaimSights(getActivity(), locationInfo).execute();

                        } else if (getString(R.string.dialogOperationShowOnMap).equals(items[which])) {

                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, locationInfo, ShowOnMapFragment.class);
                            // Earlier map state and all-locations data are cleared to null and
                            // read-only is set to false before switching to the map tab.
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.MAP_STATE, null, ShowOnMapFragment.class);
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.ALL_LOCATIONS, null, ShowOnMapFragment.class);
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.READ_ONLY, Boolean.FALSE, ShowOnMapFragment.class);
                            LibCommandFactory.createGotoTabCommand(R.string.gotoMap).execute();

                        } else if (getString(R.string.dialogOperationNavigate).equals(items[which])) {

                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, locationInfo, NavigationFragment.class);
                            LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();

                        } else if (getString(R.string.dialogOperationFavoriteAdd).equals(items[which])) {

                            // Changing favorites needs the advanced version; otherwise a short
                            // toast appears and nothing is stored.
                            if (ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
                                locationInfo.setFavorite(true);
                                locationInfoDAO.updateLocation(locationInfo);
                                // Reloading shows the new flag, and the next dialog for this item
                                // offers the opposite favorite action.
                                updateLocationsList();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
                            }

                        } else if (getString(R.string.dialogOperationFavoriteRemove).equals(items[which])) {

                            if (ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
                                locationInfo.setFavorite(false);
                                locationInfoDAO.updateLocation(locationInfo);
                                updateLocationsList();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                alert.create().show();
            }
        });

    }

    /**
     * Called by CommonPublisher; rebuilds the list from the DAO.
     */
    @Override
    public void onLocationListChanged() {
        updateLocationsList();
    }
}
