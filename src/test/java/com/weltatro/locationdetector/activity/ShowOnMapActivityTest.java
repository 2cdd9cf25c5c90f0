/*
 * Robolectric tests drive ShowOnMapActivity as a user reaches it: either from the location list
 * with a chosen location, or built with no intent at all. setUp stores two locations, Home and
 * Work, through an open LocationInfoDAO. openFromList turns a list-row tap into the launch intent
 * that builds the activity. Each test then reads the GoogleMap out of the SupportMapFragment and
 * checks markers by icon with markers() and by position with markerAt(). GPS fixes, menu choices
 * and dialog picks go through the static helpers imported from NavigationActivityTest.
 */
package com.weltatro.locationdetector.activity;

import static com.weltatro.locationdetector.activity.NavigationActivityTest.fix;
import static com.weltatro.locationdetector.activity.NavigationActivityTest.menu;
import static com.weltatro.locationdetector.activity.NavigationActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.Singletons;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The map screen, opened from the list with a location or from the goto dialog without one.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowOnMapActivityTest {

    /**
     * Opened in setUp and left open for the whole test, which reads it back to check removals and
     * the number of stored locations.
     */
    private LocationInfoDAO dao;
    private LocationInfo home;
    private LocationInfo work;

    @Before
    public void setUp() throws Exception {
        // Runs before the DAO and any activity are created, so nothing built later in this test
        // sees values Singletons held from an earlier test.
        Singletons.reset();
        // Granted before any activity is built, because the tests feed fixes through fix() and
        // expect the user's marker to follow them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        dao = new LocationInfoDAO(RuntimeEnvironment.getApplication());
        dao.open();
        // Home is saved before Work; openFromList taps row 0, and the tests expect Home there.
        home = save("Home", "50.0", "30.0");
        work = save("Work", "50.2", "30.2");
    }

    /**
     * Coordinates are stored as strings. The same object is returned after saveLocation, and the
     * tests compare its getId() with the ids carried by later intents and DAO lookups.
     */
    private LocationInfo save(String name, String latitude, String longitude) {
        LocationInfo location = new LocationInfo();
        location.setName(name);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        dao.saveLocation(location);
        return location;
    }

    /** List -> tap the first row (Home) -> Show on map. */
    private ShowOnMapActivity openFromList() {
        ListLocationsActivity list = Robolectric.buildActivity(ListLocationsActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.locationsList);
        // Clicks position 0 with the view its adapter builds for that row, which opens the row's
        // operations dialog for pick().
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        pick(list.getString(R.string.dialogOperationShowOnMap));
        // Robolectric records the intent instead of starting the activity, so building
        // ShowOnMapActivity from it stands in for the real launch with Home's data.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(ShowOnMapActivity.class, intent).setup().get();
    }

    private static GoogleMap map(ShowOnMapActivity activity) {
        // The cast expects the fragment under R.id.map to be a SupportMapFragment.
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Markers with this drawable, or with the default icon for 0. */
    private static List<LatLng> markers(GoogleMap map, int icon) {
        // Markers with a null icon never match, whatever icon is asked for. For 0, only
        // descriptors whose resource id is 0 count, such as Work's marker in
        // allLocationsToggleAndMarkerTapOperations.
        List<LatLng> points = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getIcon() != null && marker.getIcon().getResourceId() == icon) {
                points.add(marker.getPosition());
            }
        }
        return points;
    }

    private static Marker markerAt(GoogleMap map, LatLng point) {
        // Returns the first marker whose LatLng equals the point exactly, or null; the tests use
        // the null result to prove a marker was removed.
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().equals(point)) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void showsTheLocationWithTheCameraOnItAndTheUserUntilGpsStops() {
        ShowOnMapActivity activity = openFromList();
        GoogleMap map = map(activity);
        LatLng homePoint = new LatLng(50.0, 30.0);
        // Right after launch, Home's point has exactly one flag marker, and its snippet is the
        // location's name.
        assertEquals(List.of(homePoint), markers(map, R.drawable.ic_flag));
        assertEquals("Home", markerAt(map, homePoint).getSnippet());
        CameraPosition camera = map.getCameraPosition();
        assertEquals(homePoint, camera.target);
        // The camera opens on the location at the map's maximum zoom, compared with zero
        // tolerance.
        assertEquals(map.getMaxZoomLevel(), camera.zoom, 0);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // A fix adds the user marker at 50.1, 30.1 but leaves the camera on Home until the
        // navigate-user menu item is chosen.
        fix(50.1, 30.1, 5f);
        assertEquals(List.of(new LatLng(50.1, 30.1)), markers(map, R.drawable.ic_android_man));
        assertEquals(homePoint, map.getCameraPosition().target);
        menu(activity, R.string.menu_navigate_user);
        assertEquals(new LatLng(50.1, 30.1), map.getCameraPosition().target);
        menu(activity, R.string.menu_navigate_location);
        assertEquals(homePoint, map.getCameraPosition().target);

        // Stopping drops the user marker, so Home's flag is the only marker left.
        menu(activity, R.string.menu_stop);
        assertTrue(markers(map, R.drawable.ic_android_man).isEmpty());
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void allLocationsToggleAndMarkerTapOperations() {
        ShowOnMapActivity activity = openFromList();
        GoogleMap map = map(activity);
        LatLng workPoint = new LatLng(50.2, 30.2);
        // The first toggle adds the other stored location, Work, with a default icon, while Home
        // keeps its single flag instead of gaining a second marker.
        menu(activity, R.string.menu_all_locations);
        // the others get default markers; the shown location keeps its one flag
        assertEquals(List.of(workPoint), markers(map, 0));
        assertEquals(1, markers(map, R.drawable.ic_flag).size());
        menu(activity, R.string.menu_all_locations);
        assertTrue(markers(map, 0).isEmpty());
        // A third toggle turns the other locations back on, so Work's marker exists for the
        // info-window taps below.
        menu(activity, R.string.menu_all_locations);

        // Calling the listener directly stands in for tapping the marker's info window, which
        // opens the same operations dialog as a list row.
        map.getOnInfoWindowClickListener().onInfoWindowClick(markerAt(map, workPoint));
        pick(activity.getString(R.string.dialogOperationNavigate));
        Intent navigate = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigate.getComponent().getClassName());
        assertEquals(work.getId(), ((LocationInfo) navigate.getSerializableExtra(NavigationActivity.LOCATION_INFO_EXTRA)).getId());

        map.getOnInfoWindowClickListener().onInfoWindowClick(markerAt(map, workPoint));
        pick(activity.getString(R.string.dialogOperationRemove));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirmation posted to the main looper before the database and the
        // map are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dao.findLocationById(work.getId()));
        assertNull(markerAt(map, workPoint));

        // Home's own flag offers the same operations; Modify here carries Home's id.
        map.getOnInfoWindowClickListener().onInfoWindowClick(markerAt(map, new LatLng(50.0, 30.0)));
        pick(activity.getString(R.string.dialogOperationModify));
        Intent modify = shadowOf(activity).getNextStartedActivity();
        assertEquals(home.getId(), ((LocationInfo) modify.getSerializableExtra(ModifyLocationActivity.LOCATION_INFO_EXTRA)).getId());
    }

    @Test
    public void fromGotoFollowsTheFirstFixAndMapTapPlacesAPoint() {
        // Built with no intent, as when opened from the goto dialog, so there is no location to
        // show.
        ShowOnMapActivity activity = Robolectric.buildActivity(ShowOnMapActivity.class).setup().get();
        GoogleMap map = map(activity);
        activity.findViewById(R.id.menuButton).performClick();
        CharSequence[] items = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems();
        assertFalse(Arrays.asList(items).contains(activity.getString(R.string.menu_navigate_location)));
        fix(50.1, 30.1, 5f);
        fix(50.2, 30.2, 5f);
        // The camera follows only the first fix: it stays at 50.1, 30.1 after the 50.2, 30.2 fix.
        assertEquals(new LatLng(50.1, 30.1), map.getCameraPosition().target);

        menu(activity, R.string.menu_map_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        menu(activity, R.string.menu_map_topographic);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        menu(activity, R.string.menu_map_roads);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        View panel = activity.findViewById(R.id.mapMenu);
        assertEquals(View.GONE, panel.getVisibility());
        LatLng point = new LatLng(1, 2);
        // A map tap places a marker at the point and shows the panel that acts on it.
        map.getOnMapClickListener().onMapClick(point);
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.addButton).performClick();
        assertEquals(activity.getString(R.string.onlyAdvancedVersion), ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next assertion prove that the navigate button raised its
        // own toast.
        ShadowToast.reset();
        activity.findViewById(R.id.navigateButton).performClick();
        assertEquals(activity.getString(R.string.onlyAdvancedVersion), ShadowToast.getTextOfLatestToast());
        // Neither add nor navigate changed the stored locations: Home and Work are still the only
        // two.
        assertEquals(2, dao.getAllLocations().size());
        activity.findViewById(R.id.removeButton).performClick();
        // Remove hides the panel and takes the tapped point's marker off the map.
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(markerAt(map, point));
    }
}
