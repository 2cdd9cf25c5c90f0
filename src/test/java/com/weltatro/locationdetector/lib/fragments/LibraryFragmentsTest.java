/*
 * Tests drive the library fragments through TabHostActivity the way a user meets them: selecting
 * tabs, tapping list rows and picking dialog entries. setUp makes AsyncTask work run inline,
 * grants fine location, builds the host, idles the main looper and then opens a LocationInfoDAO on
 * it. tab() selects a tab by its text, pick() taps a row by location name and chooses an
 * operation, and map() finds the MapFragment. Each test then reads state through views, toasts,
 * started intents and the DAO, with fixes sent through MainScreenTest.sendFix.
 */
package com.weltatro.locationdetector.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.weltatro.locationdetector.Singletons;
import com.weltatro.locationdetector.activity.MainScreenTest;
import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.TabHostActivity;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The library's tabs as a user of TabHostActivity meets them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {

    /**
     * The toast text the tests expect from options that refuse to act.
     */
    private static final String ADVANCED = "This option is only in the full version.";

    /**
     * Kept alongside host so the last test can pause, stop, restart and resume the same activity.
     */
    private ActivityController<TabHostActivity> hostController;
    private Activity host;
    private LocationInfoDAO dao;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // Running AsyncTask work on the calling thread means its results show up once the main
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        hostController = Robolectric.buildActivity(TabHostActivity.class).setup();
        host = hostController.get();
        // Idles so that what the host posted during setup has run before the DAO is opened and the
        // test starts.
        idle();
        dao = new LocationInfoDAO(host);
        dao.open();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(double lat, double lon, float accuracy) {
        MainScreenTest.sendFix(lat, lon, accuracy);
    }

    /**
     * Every location gets accuracy 12, which the navigation and map tabs show as "12 m" and as the
     * circle radius. With store false, the unsaved object is simply returned.
     */
    private LocationInfo save(String name, String lat, String lon, boolean store) {
        LocationInfo info = new LocationInfo();
        info.setName(name);
        info.setLatitude(lat);
        info.setLongitude(lon);
        info.setAccuracy(12f);
        if (store) {
            dao.saveLocation(info);
        }
        return info;
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /**
     * Selects any tab whose text matches. If none matches, nothing is selected, but the looper is
     * still idled.
     */
    private void tab(int textId) {
        ActionBar bar = host.getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (host.getString(textId).equals(bar.getTabAt(i).getText())) {
                bar.getTabAt(i).select();
            }
        }
        idle();
    }

    /** Taps a location's row in the list tab and picks an entry of its operations dialog. */
    private void pick(String name, String entry) {
        ((ListView) host.findViewById(R.id.locationsList)).performItemClick(null, rows().indexOf(name), 0);
        // The row's position comes from rows(), so a name that is not in the list gives position
        // -1.
        choose(entry);
    }

    private void choose(String entry) {
        click(entry);
        idle();
    }

    /**
     * Picks by the entry's index among the latest dialog's items without idling, so the effects it
     * posts have not run yet.
     */
    private void click(String entry) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry));
    }

    private List<String> rows() {
        ListView list = host.findViewById(R.id.locationsList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are LocationInfo objects, and the tests identify rows by name.
            names.add(((LocationInfo) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private GoogleMap map() {
        // Takes the first MapFragment that the host's fragment manager holds, and fails the test
        // if none is attached.
        for (Fragment fragment : host.getFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment) {
                return ((MapFragment) fragment).getMap();
            }
        }
        throw new AssertionError("no map shown");
    }

    @Test
    public void detectorTabShowsTheFixAndPlaceNameAndSavesIt() throws Exception {
        // The fragment's private geocoder is reached by reflection so that its shadow returns one
        // fixed address for any lookup.
        Field field = LocationDetectorFragment.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        Address address = new Address(Locale.US);
        address.setLocality("Springfield");
        address.setThoroughfare("Main St");
        // The detector fragment is found by a tag equal to its tab's text.
        shadowOf((Geocoder) field.get(host.getFragmentManager().findFragmentByTag(host.getString(R.string.gotoDetectorScreen))))
                .setFromLocation(Collections.singletonList(address));

        host.findViewById(R.id.saveCoordinateButton).performClick();
        // Saving before any fix only raises a toast and stores nothing.
        assertEquals("Please wait until your position is detected.", ShadowToast.getTextOfLatestToast());
        assertTrue(dao.getAllLocations().isEmpty());

        fix(50.1, 30.1, 9);
        fix(50.25, 30.5, 7);
        // The second fix replaces the first in the fields, and the tip layout is hidden once a fix
        // has arrived.
        assertEquals("50.25", text(R.id.latitudeFieldMain));
        assertEquals(View.GONE, host.findViewById(R.id.tipLayoutMain).getVisibility());
        assertEquals("Detected name: Springfield, Main St", text(R.id.detectedNameCB));

        ((TextView) host.findViewById(R.id.nameFieldMain)).setText("Home");
        host.findViewById(R.id.saveCoordinateButton).performClick();
        assertEquals("Location saved.", ShadowToast.getTextOfLatestToast());
        LocationInfo saved = dao.getAllLocations().get(0);
        // The saved row takes the typed name and the latest fix, including its accuracy of 7.
        assertEquals("Home 50.25 30.5 7.0", saved.getName() + " " + saved.getLatitude() + " " + saved.getLongitude() + " " + saved.getAccuracy());

        for (int id : new int[] {R.id.detectedNameCB, R.id.autoName}) {
            ShadowToast.reset();
            CheckBox option = host.findViewById(id);
            // Each option unchecks itself after the click and raises the ADVANCED toast; resetting
            // the toast first proves it is new for each option.
            option.performClick();
            assertFalse(option.isChecked());
            assertEquals(ADVANCED, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void listTabOffersTheOperationsOfARow() {
        save("Home", "50.0", "30.0", true);
        save("Work", "50.5", "30.5", true);
        save("Park", "51.0", "31.0", true);
        tab(R.string.gotoLocationList);
        assertEquals(3, rows().size());

        // The favorite operation only shows a toast; the stored row stays not favorite.
        pick("Home", "Add to favorites");
        assertEquals(ADVANCED, ShadowToast.getTextOfLatestToast());
        assertFalse(dao.getAllLocations().get(0).isFavorite());

        pick("Work", "Send");
        // The started intent wraps the send intent in EXTRA_INTENT, and its text is the name
        // followed by the coordinates.
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Work: 50.5, 30.5", send.getStringExtra(Intent.EXTRA_TEXT));
        pick("Work", "Request sightseeing info");
        // Sightseeing info starts a geo: URI at the row's coordinates with a query.
        assertTrue(shadowOf(host).getNextStartedActivity().getData().toString().startsWith("geo:50.5,30.5?q="));

        pick("Park", "Remove");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete location Park?", shadowOf(confirm).getMessage().toString());
        // Confirming deletes the row; idling lets the list refresh before rows() reads it.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(rows().contains("Park"));
        assertEquals(2, dao.getAllLocations().size());

        // a location saved elsewhere while the list shows
        LibCommandFactory.createSaveLocationCommand(host, save("Lake", "52.0", "32.0", false), dao, false).execute();
        assertTrue(rows().contains("Lake"));
    }

    @Test
    public void modifyAndNavigateOpenTheirTabsForTheRow() {
        save("Home", "50.0", "30.0", true);
        save("Work", "50.5", "30.5", true);
        tab(R.string.gotoLocationList);

        pick("Work", "Modify");
        // Modify switches to the modify tab, filled from the chosen row.
        assertEquals("Modify location", host.getActionBar().getSelectedTab().getText());
        assertEquals("50.5", text(R.id.latitudeField));
        assertEquals("Work", text(R.id.nameField));
        ((TextView) host.findViewById(R.id.nameField)).setText("Office");
        host.findViewById(R.id.saveCoordinateButton).performClick();
        assertEquals("Location changed.", ShadowToast.getTextOfLatestToast());
        // Returning to the list shows the renamed row.
        tab(R.string.gotoLocationList);
        assertTrue(rows().contains("Office"));

        pick("Home", "Modify");
        // A second Modify on another row refills the tab with that row's values.
        assertEquals("Home", text(R.id.nameField));

        tab(R.string.gotoLocationList);
        pick("Office", "Navigate");
        assertEquals("Navigation", host.getActionBar().getSelectedTab().getText());
        assertEquals("Office", text(R.id.nameField));
        assertEquals("12 m", text(R.id.locationAccuracy));
        fix(50.501, 30.5, 6);
        // The fix is 0.001 degrees of latitude north of Office at 50.5, 30.5, which is about 111
        // m. The fix's own accuracy shows as 6 m.
        assertEquals("111 m", text(R.id.distanceField));
        assertEquals("6 m", text(R.id.currentAccuracy));
    }

    @Test
    public void mapTabShowsTheLocationTheUserAndTappedPoints() {
        save("Home", "50.0", "30.0", true);
        tab(R.string.gotoLocationList);
        pick("Home", "Show on map");
        assertEquals("Map", host.getActionBar().getSelectedTab().getText());

        GoogleMap map = map();
        Marker flag = map.getMarkers().get(0);
        assertEquals(new LatLng(50.0, 30.0), flag.getPosition());
        // The flag's snippet is the name with a trailing line break, and a circle with the
        // location's 12 m accuracy as its radius is drawn around it.
        assertEquals("Name: Home\n", flag.getSnippet());
        assertEquals(12.0, map.getCircles().get(0).getRadius(), 0.01);
        assertEquals(new LatLng(50.0, 30.0), map.getCameraPosition().target);

        fix(50.01, 30.01, 5);
        // The user's marker is added after the flag, at index 1.
        assertEquals("You are here", map.getMarkers().get(1).getSnippet());
        map.getOnMapClickListener().onMapClick(new LatLng(49.0, 29.0));
        map.getOnMapClickListener().onMapClick(new LatLng(48.0, 28.0));
        // Two taps leave three markers, not four: the second tapped point replaces the first, so
        // index 2 is at 48, 28.
        assertEquals(3, map.getMarkers().size());
        assertEquals(new LatLng(48.0, 28.0), map.getMarkers().get(2).getPosition());

        // The flag's info window opens the operations dialog, and Navigate switches to the
        // navigation tab for Home.
        map.getOnInfoWindowClickListener().onInfoWindowClick(flag);
        choose("Navigate");
        assertEquals("Navigation", host.getActionBar().getSelectedTab().getText());
        assertEquals("Home", text(R.id.nameField));
    }

    @Test
    public void mapTabKeepsTheCameraUntilShowOnMapAgain() {
        save("Home", "50.0", "30.0", true);
        tab(R.string.gotoLocationList);
        pick("Home", "Show on map");
        // The camera is moved away from Home by hand to check whether switching tabs resets it.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.0, 20.0), 7));

        tab(R.string.gotoLocationList);
        tab(R.string.gotoMap);
        CameraPosition camera = map().getCameraPosition();
        assertEquals(new LatLng(40.0, 20.0), camera.target);
        assertEquals(7, camera.zoom, 0.01);
        // Coming back to the map tab keeps the moved camera at zoom 7 and does not add a second
        // marker.
        assertEquals(1, map().getMarkers().size());

        tab(R.string.gotoLocationList);
        pick("Home", "Show on map");
        // Only a new Show on map moves the camera back to the location.
        assertEquals(new LatLng(50.0, 30.0), map().getCameraPosition().target);
    }

    @Test
    public void mapTabStoppedBeforeTheMapIsReadyShowsTheUserOnceStartedAgain() {
        save("Home", "50.0", "30.0", true);
        tab(R.string.gotoLocationList);
        ((ListView) host.findViewById(R.id.locationsList)).performItemClick(null, 0, 0);
        // click() does not idle, so the map's setup is still pending when the transaction is run
        // and the host is paused and stopped.
        click("Show on map");
        host.getFragmentManager().executePendingTransactions();
        hostController.pause().stop();
        idle();
        hostController.restart().resume();
        fix(50.01, 30.01, 5);
        // After restart and resume, the next fix still adds the user's marker at index 1.
        assertEquals("You are here", map().getMarkers().get(1).getSnippet());
    }
}
