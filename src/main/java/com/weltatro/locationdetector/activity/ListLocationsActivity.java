/*
 * Screen that lists saved locations from LocationInfoDAO. Tapping one opens a dialog to modify,
 * show on map, navigate to, share or remove it. Each choice hands the selected LocationInfo to a
 * command from LibCommandFactory, either to start another screen with the location as an extra or
 * to act on it directly. The DAO is opened in doOnCreate and onStart and closed in onStop. The
 * list is rebuilt from the database on each start, so edits made elsewhere appear when the user
 * returns.
 */
package com.weltatro.locationdetector.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.lib.adapters.LocationArrayAdapter;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

public class ListLocationsActivity extends AdMenuExtendedActivity {

    /**
     * Replaced on every updateLocationsList call. The delete handler reads this field when its
     * button is pressed, so the command receives the adapter currently shown.
     */
    private ArrayAdapter<LocationInfo> adapter;

    private LocationInfoDAO locationInfoDAO;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location_list);

        locationInfoDAO = new LocationInfoDAO(this);
        locationInfoDAO.open();

        ListView locationsList = (ListView) findViewById(R.id.locationsList);
        locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                final Context context = ListLocationsActivity.this;
                // The adapter's item at the tapped position, captured so the nested dialogs act on
                // the same row.
                final LocationInfo locationInfo = (LocationInfo) adapterView
                        .getItemAtPosition(position);
                // Dialog order of the operations; the click handler matches by text, not by index,
                // so reordering this array needs no other change.
                final CharSequence[] items = {getString(R.string.dialogOperationModify),
                        getString(R.string.dialogOperationShowOnMap),
                        getString(R.string.dialogOperationNavigate),
                        getString(R.string.dialogOperationSend),
                        getString(R.string.dialogOperationRemove)};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.dialogChooseOperationHeader));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        //removing location
                        if (getString(R.string.dialogOperationRemove).equals(items[item])) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(String.format(getString(R.string.messageConfirmDeleteLocation), locationInfo.getName()))
                                    .setCancelable(false)
                                    .setPositiveButton(context.getString(R.string.dialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Runs only after confirmation; the command receives
                                            // the DAO, the current adapter and the tapped position
                                            // along with the location.
                                            LibCommandFactory.createDeleteLocationCommand(ListLocationsActivity.this, locationInfo, locationInfoDAO, adapter, position).execute();
                                        }
                                    })
                                    .setNegativeButton(context.getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else if (getString(R.string.dialogOperationModify).equals(items[item])) {
                            Intent intent = new Intent(ListLocationsActivity.this, ModifyLocationActivity.class);
                            // The LocationInfo travels as an intent extra under the target
                            // screen's key; ModifyLocationActivity reads it back with
                            // getSerializableExtra.
                            intent.putExtra(ModifyLocationActivity.LOCATION_INFO_EXTRA, locationInfo);
                            LibCommandFactory.createGotoActivityCommand(ListLocationsActivity.this, intent).execute();
                        } else if (getString(R.string.dialogOperationSend).equals(items[item])) {
                            LibCommandFactory.createShareLocationInfo(ListLocationsActivity.this, locationInfo).execute();
                        } else if (getString(R.string.dialogOperationShowOnMap).equals(items[item])) {
                            Intent intent = new Intent(ListLocationsActivity.this,
                                    ShowOnMapActivity.class);
                            // The map mode is passed as the enum constant name.
                            intent.putExtra(ShowOnMapActivity.LOCATION_INFO_EXTRA, locationInfo);
                            intent.putExtra(ShowOnMapActivity.MAP_VIEW_MODE, ShowOnMapActivity.MapViewMode.TRAFFIC.name());
                            LibCommandFactory.createGotoActivityCommand(ListLocationsActivity.this, intent).execute();
                        } else if (getString(R.string.dialogOperationNavigate).equals(items[item])) {
                            Intent intent = new Intent(ListLocationsActivity.this,
                                    NavigationActivity.class);
                            intent.putExtra(NavigationActivity.LOCATION_INFO_EXTRA, locationInfo);
                            LibCommandFactory.createGotoActivityCommand(ListLocationsActivity.this, intent).execute();
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        //updating locations list
        updateLocationsList();
    }

    @Override
    protected void onStart() {
        // Reopened here because onStop closes it; on first launch this follows the open in
        // doOnCreate.
        locationInfoDAO.open();
        // Reloads from the database so changes made in other screens appear on return.
        updateLocationsList();
        super.onStart();
    }

    @Override
    protected void onStop() {
        locationInfoDAO.close();
        super.onStop();
    }

    /**
     * Builds a fresh adapter over getAllLocations and attaches it to the list view, replacing the
     * previous one instead of updating it in place.
     */
    private void updateLocationsList() {
        adapter = new LocationArrayAdapter(
                this,
                locationInfoDAO.getAllLocations());
        ListView locationsList = (ListView) findViewById(R.id.locationsList);
        locationsList.setAdapter(adapter);
    }

	@Override
	public Integer getExceptMenuItemId() {
		// Tells the menu base which label belongs to this screen; the other screens here return
		// their own label the same way.
		return R.string.gotoLocationList;
	}
    
}
