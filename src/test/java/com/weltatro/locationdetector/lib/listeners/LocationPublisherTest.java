/*
 * Tests LocationPublisher through real screen lifecycles run by Robolectric. A started screen
 * keeps updates running, and updates stop only when the last started screen has stopped. The
 * menu's start and stop items switch GPS on and off, and the publisher tells its subscribers when
 * they do. A menu stop also holds across a restart of the screen. Without the location permission,
 * a screen asks for it instead of starting, and it offers to open the location settings when GPS
 * is off.
 */
package com.weltatro.locationdetector.lib.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.Singletons;
import com.weltatro.locationdetector.activity.ListLocationsActivity;
import com.weltatro.locationdetector.activity.LocationDetectorActivity;
import com.weltatro.locationdetector.activity.MainScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The handle rule of startListener/stopListener and the menu's GPS start/stop, driven by screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPublisherTest {

    private LocationPublisher publisher;

    @Before
    public void setUp() throws Exception {
        // The reset runs before getInstance, so the field holds the publisher made after the reset
        // and not one left by an earlier test.
        Singletons.reset();
        publisher = LocationPublisher.getInstance();
    }

    /**
     * Without this grant, building the main screen asks for the permission and does not start
     * updates, as the second test checks.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Picks the menu item by its label in the newest dialog, not by its position, so the tests do
     * not depend on the menu's order.
     */
    private static void menu(Activity activity, int item) {
        activity.findViewById(R.id.menuButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(activity.getString(item)));
    }

    @Test
    public void updatesStopOnlyWhenNoScreenHoldsAHandle() {
        grant();
        ActivityController<LocationDetectorActivity> main = Robolectric.buildActivity(LocationDetectorActivity.class).setup();
        ActivityController<ListLocationsActivity> list = Robolectric.buildActivity(ListLocationsActivity.class).setup();
        // The list screen is already started when the main screen stops, so its handle has to keep
        // updates running on its own.
        main.pause().stop();
        assertTrue("the list screen started before the main one stopped", publisher.isRunning());
        // The arguments are latitude 1, longitude 2 and accuracy 5, the same order as fix in
        // VoiceNavigationTest.
        MainScreenTest.sendFix(1, 2, 5);
        assertEquals(R.drawable.ic_gps_available, MainScreenTest.indicator(list.get()));
        // This was the last started screen, so releasing its handle stops the publisher.
        list.pause().stop();
        assertFalse(publisher.isRunning());

        // Start GPS on a screen that already holds a handle, then leave it
        main.restart().resume();
        menu(main.get(), R.string.menu_start);
        // Starting GPS from the menu adds no handle that outlives the screen, so stopping the only
        // started screen still stops updates.
        main.pause().stop();
        assertFalse("no screen is started", publisher.isRunning());

        // The flag is a one-element array so the anonymous subscriber can write it. It starts as
        // true, so the assertFalse below can only pass if onGPSDisabled ran.
        final boolean[] enabled = {true};
        publisher.addLocationSubscriber(new AbstractLocationSubscriber() {
            @Override
            public void onGPSEnabled() {
                enabled[0] = true;
            }

            @Override
            public void onGPSDisabled() {
                enabled[0] = false;
            }
        });
        main.restart().resume();
        // A menu stop halts updates even though this screen is started and holds a handle.
        menu(main.get(), R.string.menu_stop);
        assertFalse(publisher.isRunning());
        assertFalse(enabled[0]);
        main.pause().stop().restart().resume();
        assertFalse("stopped GPS stays off on the next start", publisher.isRunning());
        menu(main.get(), R.string.menu_start);
        assertTrue(publisher.isRunning());
        assertTrue(enabled[0]);
    }

    @Test
    public void startAsksForThePermissionAndToSwitchGpsOn() {
        // GPS is switched off and setUp grants no permission, so the screen meets both missing
        // conditions at once.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LocationDetectorActivity main = Robolectric.buildActivity(LocationDetectorActivity.class).setup().get();
        assertFalse(publisher.isRunning());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        AlertDialog askGps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.messageAskToEnableGPS), shadowOf(askGps).getMessage().toString());
        askGps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper before the test reads which activity was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // The GPS provider is still off here, yet a menu start after the grant runs the publisher.
        grant();
        menu(main, R.string.menu_start);
        assertTrue(publisher.isRunning());
    }
}
