/*
 * Checks the main screen against GPS positions that go through the LocationManager shadow. It
 * covers the shown latitude, longitude and accuracy, the GPS indicator drawable, saving under a
 * name, the permission request, and keeping up with LocationPublisher as screens stop and start.
 * open() sets the fields activity and main, which the instance helpers read. The static helpers
 * sendFix and indicator are also used by the list and navigation tests.
 */
package com.weltatro.locationdetector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.Singletons;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The main screen shows the current position and saves it under a name.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by open(). The permission test assigns it directly because it must build the screen
     * without the permission.
     */
    private LocationDetectorActivity activity;

    private ActivityController<LocationDetectorActivity> main;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    private void open() {
        // The permission is granted before the screen is built, so it can ask for updates as soon
        // as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(LocationDetectorActivity.class).setup();
        activity = main.get();
    }

    /** Sends a fresh GPS fix through the system location manager. */
    public static void sendFix(double latitude, double longitude, float accuracy) {
        // the location manager passes on no fix sooner than the requested interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // The position is stamped with the current wall-clock time and elapsed time, so code that
        // checks a position's age sees it as new.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        // Runs the listener callbacks that simulateLocation posted, so the screen has changed
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int indicator() {
        return indicator(activity);
    }

    /** The drawable the screen's GPS indicator shows. */
    public static int indicator(Activity screen) {
        // getCreatedFromResId gives the resource id the background was loaded from, which is
        // compared against R.drawable ids.
        return shadowOf(screen.findViewById(R.id.gpsIndicator).getBackground()).getCreatedFromResId();
    }

    private List<LocationInfo> savedLocations() {
        // A separate DAO reads what was stored, independent of the screen's own state.
        LocationInfoDAO dao = new LocationInfoDAO(activity);
        dao.open();
        List<LocationInfo> locations = dao.getAllLocations();
        dao.close();
        return locations;
    }

    private void save(String name) {
        ((EditText) activity.findViewById(R.id.nameField)).setText(name);
        activity.findViewById(R.id.saveCoordinateButton).performClick();
    }

    @Test
    public void showsEachFixAndSavesTheShownPositionUnderItsName() {
        open();
        sendFix(52.123456, 21.654321, 10f);
        assertEquals(52.123456, Double.parseDouble(text(R.id.latitudeField)), 1e-5);
        assertEquals(21.654321, Double.parseDouble(text(R.id.longitudeField)), 1e-5);
        assertEquals("10 m", text(R.id.accuracyField));
        assertEquals(View.GONE, activity.findViewById(R.id.tipLayout).getVisibility());
        // The test expects 10 m to show the available icon and 50 m the unavailable one.
        assertEquals("a fresh fix of 10 m is acceptable", R.drawable.ic_gps_available, indicator());

        sendFix(52.2, 21.7, 50f);
        assertEquals("50 m", text(R.id.accuracyField));
        assertEquals(R.drawable.ic_gps_unavailable, indicator());

        // The saved values are those of the last position shown (52.2, 21.7, 50 m), even though
        // the indicator shows the signal as unavailable.
        save("Home");
        assertEquals(activity.getString(R.string.messageLocationSaved), ShadowToast.getTextOfLatestToast());
        List<LocationInfo> saved = savedLocations();
        assertEquals(1, saved.size());
        LocationInfo home = saved.get(0);
        assertEquals("Home", home.getName());
        assertEquals(52.2, home.getLatitudeNumValue(), 1e-9);
        assertEquals(21.7, home.getLongitudeNumValue(), 1e-9);
        assertEquals(50f, home.getAccuracy(), 0f);
        assertTrue(home.getCreationDate() != null);
    }

    @Test
    public void saveBeforeAnyFixStoresNothingAndAsksToWait() {
        open();
        // No position has been sent yet, so the save has nothing to store.
        save("Too early");
        assertEquals(activity.getString(R.string.messageWaitUntilDetectection), ShadowToast.getTextOfLatestToast());
        assertTrue(savedLocations().isEmpty());
    }

    @Test
    public void grantingThePermissionStartsTheUpdates() {
        // The permission is not granted here, so the screen asks for it. The request is read from
        // the activity's shadow.
        activity = Robolectric.buildActivity(LocationDetectorActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        sendFix(52.5, 13.4, 5f);
        // While the permission is still missing, the position does not reach the screen, so the
        // field stays empty.
        assertEquals("", text(R.id.latitudeField));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not deliver the answer to a permission request by itself, so the
        // callback is called directly with a grant.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        sendFix(52.5, 13.4, 5f);
        assertEquals(52.5, Double.parseDouble(text(R.id.latitudeField)), 1e-5);
    }

    @Test
    public void aScreenThatOpensShowsTheCurrentSignal() {
        open();
        sendFix(52.5, 13.4, 5f);
        // Mirrors the system order: the main screen pauses, the list starts, then the main screen
        // stops. The list must show the last signal state on opening, without waiting for a new
        // position.
        main.pause();
        ActivityController<ListLocationsActivity> list = Robolectric.buildActivity(ListLocationsActivity.class).setup();
        main.stop();
        assertEquals(R.drawable.ic_gps_available, indicator(list.get()));

        // The 50 m position arrives while the main screen is stopped. After it resumes, it must
        // show the unavailable icon.
        sendFix(52.5, 13.4, 50f);
        list.pause();
        main.restart().resume();
        list.stop();
        assertEquals(R.drawable.ic_gps_unavailable, indicator());
    }

    @Test
    public void aStoppedScreenIsNoLongerSubscribed() throws Exception {
        open();
        sendFix(52.5, 13.4, 5f);
        // The screen is stopped, started again and stopped once more. Whatever restart does, the
        // final stop must leave it off the publisher's list.
        main.pause().stop().restart().stop();
        // Reads the publisher's private subscriber list through reflection.
        List<?> subscribers = (List<?>) Singletons.get(LocationPublisher.class, "subscribers", LocationPublisher.getInstance());
        assertFalse(subscribers.contains(activity));
    }
}
