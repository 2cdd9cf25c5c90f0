/*
 * Checks the saved-locations screen. Rows are stored straight through LocationInfoDAO,
 * ListLocationsActivity is built, and its rows are clicked through the ListView's shadow. Each
 * click opens an operations dialog whose item is then picked. The fields controller and list are
 * set by open() or by the goto test, and every row helper reads them, so one of those must run
 * first. Results are checked twice: on screen through names() and in the database through
 * stored().
 */
package com.weltatro.locationdetector.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.Singletons;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.CommonPublisher;
import com.weltatro.locationdetector.lib.listeners.LocationsChangedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The saved locations list, its operations dialog, modify, remove and send. */
@RunWith(RobolectricTestRunner.class)
public class ListLocationsTest {

    /**
     * These are positions in the five-item operations dialog that opens on a row click. Positions
     * 1 and 2 are not used here.
     */
    private static final int MODIFY = 0, SEND = 3, REMOVE = 4;

    /**
     * The controller is kept so the modify test can stop the list and bring it back around the
     * modify screen.
     */
    private ActivityController<ListLocationsActivity> controller;
    private ListLocationsActivity list;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    @Test
    public void gotoDialogOpensTheListOfSavedLocations() {
        // The date pattern is fixed so the row date can be compared with a SimpleDateFormat built
        // from the same pattern.
        ApplicationCommonConfiguration.getInstance().setDatePattern("dd.MM.yyyy");
        // The main screen only receives positions once the fine-location permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationDetectorActivity main = Robolectric.buildActivity(LocationDetectorActivity.class).setup().get();
        // "Home" is saved from the main screen with latitude 52.5, longitude 13.25 and accuracy 8
        // m. The other two locations go straight into the database.
        MainScreenTest.sendFix(52.5, 13.25, 8);
        ((EditText) main.findViewById(R.id.nameField)).setText("Home");
        main.findViewById(R.id.saveCoordinateButton).performClick();
        save("Work", "Park");

        main.findViewById(R.id.goToButton).performClick();
        // The first goto item opens the list. Robolectric records that start as an intent instead
        // of running it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ListLocationsActivity.class.getName(), intent.getComponent().getClassName());
        // The list is built from the recorded intent, just as the system would start it.
        controller = Robolectric.buildActivity(ListLocationsActivity.class, intent).setup();
        list = controller.get();

        // The rows appear in the order the locations were saved.
        assertEquals("[Home, Work, Park]", names().toString());
        assertEquals("52.5, 13.25", row(0, R.id.rowCoordinates));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new java.util.Date()), row(0, R.id.rowDate));
        // An accuracy of 8f is shown without decimals, as "8 m".
        assertEquals("8 m", row(0, R.id.rowAccuracy));
        shadowOf(rowView()).performItemClick(1);
        ListView operations = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The operations dialog offers five items.
        assertEquals(5, operations.getCount());
        assertEquals("Remove", operations.getItemAtPosition(REMOVE));
    }

    @Test
    public void modifyStoresTheNewNameAndTheListShowsIt() {
        open("Home", "Work");
        // Picks Modify on the second row, "Work".
        operation(1, MODIFY);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The list is paused and stopped, as it would be when the modify screen covers it.
        controller.pause().stop();
        ActivityController<ModifyLocationActivity> modify = Robolectric.buildActivity(ModifyLocationActivity.class, intent).setup();
        EditText name = modify.get().findViewById(R.id.nameField);
        assertEquals("Work", name.getText().toString());
        name.setText("Office");
        modify.get().findViewById(R.id.saveCoordinateButton).performClick();
        assertEquals("Location changed.", ShadowToast.getTextOfLatestToast());
        modify.pause().stop().destroy();
        // Restart and resume bring the list back to the front. The assertions below expect it to
        // show the new name after returning.
        controller.restart().resume();

        assertEquals("[Home, Office]", names().toString());
        // Reads the database directly, so the rename must have been stored and not only shown.
        assertEquals("[Home, Office]", stored().toString());
    }

    @Test
    public void removeAsksFirstAndDeletesOnlyOnYes() {
        open("Home", "Work", "Park");
        // A one-element array lets the anonymous listener change the count, because a captured
        // local must be effectively final.
        final int[] told = {0};
        CommonPublisher.getInstance().addLocationsChangedListener(new LocationsChangedListener() {
            @Override
            public void onLocationListChanged() {
                told[0]++;
            }
        });
        // Remove is tried twice: first answered No, then Yes. Only the second answer may delete
        // "Work".
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            operation(1, REMOVE);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Delete location Work?", shadowOf(confirm).getMessage().toString());
            confirm.getButton(button).performClick();
            // Runs work posted to the main looper, so any posted deletion or notice happens before
            // the next step.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[Home, Park]", names().toString());
        assertEquals("[Home, Park]", stored().toString());
        assertEquals("Location deleted.", ShadowToast.getTextOfLatestToast());
        // Exactly one notice means the No answer sent none.
        assertEquals(1, told[0]);
    }

    @Test
    public void sendOffersNameAndCoordinatesToTheShareSheet() {
        open("Home");
        operation(0, SEND);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text joins the name with the latitude 1.5 and longitude 2.5 that save() stores for
        // every location.
        assertEquals("Home: 1.5, 2.5", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Every location gets latitude 1.5, longitude 2.5 and accuracy 4. The DAO is opened and closed
     * within the call.
     */
    private void save(String... names) {
        LocationInfoDAO dao = new LocationInfoDAO(RuntimeEnvironment.getApplication());
        dao.open();
        for (String name : names) {
            LocationInfo location = new LocationInfo();
            location.setName(name);
            location.setLatitude("1.5");
            location.setLongitude("2.5");
            location.setAccuracy(4f);
            dao.saveLocation(location);
        }
        dao.close();
    }

    private void open(String... names) {
        save(names);
        // The list is built after saving so the locations already exist when it loads them.
        controller = Robolectric.buildActivity(ListLocationsActivity.class).setup();
        list = controller.get();
    }

    /**
     * Clicks the row at index row, then the dialog item at index item, for example (1, REMOVE)
     * removes the second row.
     */
    private void operation(int row, int item) {
        shadowOf(rowView()).performItemClick(row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private ListView rowView() {
        ListView view = list.findViewById(R.id.locationsList);
        // populateItems makes the ListView create a child view for each adapter item without a
        // layout pass. Without it, getChildAt returns nothing.
        shadowOf(view).populateItems();
        return view;
    }

    private String row(int row, int id) {
        // The row index is used as a child index. This works because populateItems has created a
        // child for every item.
        return ((TextView) rowView().getChildAt(row).findViewById(id)).getText().toString();
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // rowView() runs on each loop, so the list is populated again before each count and read.
        for (int i = 0; i < rowView().getChildCount(); i++) {
            names.add(row(i, R.id.rowName));
        }
        return names;
    }

    private List<String> stored() {
        // A new DAO reads the stored rows, with the list screen serving as the Context.
        LocationInfoDAO dao = new LocationInfoDAO(list);
        dao.open();
        List<String> names = new ArrayList<String>();
        for (LocationInfo location : dao.getAllLocations()) {
            names.add(location.getName());
        }
        dao.close();
        return names;
    }
}
