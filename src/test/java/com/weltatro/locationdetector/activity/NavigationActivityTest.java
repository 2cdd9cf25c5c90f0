/*
 * Checks the navigation screen, which aims at a stored target of 50.0, 30.01 using GPS positions
 * and simulated sensors. It also holds static helpers for the compass and map tests: adding
 * sensors, sending a heading, sending positions, picking dialog items and reading text. heading
 * calls every registered sensor listener directly instead of waiting for the sensor manager to
 * deliver events.
 */
package com.weltatro.locationdetector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.Singletons;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

/**
 * Navigation to a location. Also holds the sensor, fix and dialog helpers of the compass and
 * map tests.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // The permission is granted here, so every screen built in these tests receives positions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    static void addCompassSensors() {
        // Adding both sensors makes getDefaultSensor return them, which is what the screens look
        // for.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** The phone lies flat, its top turned by the azimuth (0 north, 90 east); then the magnetic accuracy. */
    static void heading(int azimuth, int accuracy) {
        // The phone lies flat face up, so gravity is +9.81 on z. The horizontal field (-30 sin a,
        // 30 cos a) points north in phone coordinates. At 0 it is (0, 30), along the top, so the
        // top faces north. At 90 it is (-30, 0), to the left, so the top faces east.
        double a = Math.toRadians(azimuth);
        // Only listeners that are registered at this moment receive the events. A screen built
        // later needs another call.
        for (SensorEventListener listener : shadowOf(sensors()).getListeners()) {
            listener.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f));
            listener.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD,
                    (float) (-30 * Math.sin(a)), (float) (30 * Math.cos(a)), -40));
            // The accuracy is reported for the magnetic sensor, which is the one the tip checks
            // follow.
            listener.onAccuracyChanged(sensors().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), accuracy);
        }
    }

    private static android.hardware.SensorEvent event(int type, float... values) {
        // Each event carries the current elapsed time as its timestamp.
        return SensorEventBuilder.newBuilder().setSensor(sensors().getDefaultSensor(type))
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
    }

    /** A GPS fix one second after the last one. */
    static void fix(double latitude, double longitude, float accuracy) {
        // sendFix first lets one second pass on the main looper, then delivers the position.
        MainScreenTest.sendFix(latitude, longitude, accuracy);
    }

    /** Picks the item with this label in the dialog shown last. */
    static void pick(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // indexOf gives -1 when no item has this label, and the click then fails. The label must
        // match exactly.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(label));
        // Runs what the item click posted, such as a started activity or a screen update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(Activity activity, int item) {
        activity.findViewById(R.id.menuButton).performClick();
        pick(activity.getString(item));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The target sits at 50.0, 30.01. A null accuracy is allowed, which is how the no-sensor test
     * checks the not-defined case.
     */
    private NavigationActivity navigateTo(String name, Float accuracy) {
        LocationInfo home = new LocationInfo();
        home.setName(name);
        home.setLatitude("50.0");
        home.setLongitude("30.01");
        home.setAccuracy(accuracy);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
                .putExtra(NavigationActivity.LOCATION_INFO_EXTRA, home);
        return Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
    }

    private static float arrow(Activity activity) {
        // The rotation is read from the first child of the arrow layout.
        return ((LinearLayout) activity.findViewById(R.id.navigationArrowLayout)).getChildAt(0).getRotation();
    }

    private static boolean tipShown(Activity activity) {
        return activity.findViewById(R.id.tipLayoutNavigation).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsDistanceAccuracyAndTurnsTheArrowByBearingLessAzimuth() {
        addCompassSensors();
        NavigationActivity activity = navigateTo("Home", 7f);
        assertEquals("Home", text(activity, R.id.nameField));
        assertEquals("7 m", text(activity, R.id.locationAccuracy));
        // With no position yet, the distance shows as not defined.
        assertEquals(activity.getString(R.string.notDefined), text(activity, R.id.distanceField));
        String tip = text(activity, R.id.tipTextNavigation);
        // Before any position and sensor accuracy, the tip asks both to rotate the phone and to
        // wait for detection.
        assertTrue(tip, tipShown(activity) && tip.contains(activity.getString(R.string.rotatePhoneInfo))
                && tip.contains(activity.getString(R.string.messageWaitUntilDetectection)));

        // On the WGS84 ellipsoid, 0.01° of longitude at latitude 50° is about 717 m.
        fix(50.0, 30.0, 5f); // the target lies 717 m east
        heading(0, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals("717 m", text(activity, R.id.distanceField));
        assertEquals("5 m", text(activity, R.id.currentAccuracy));
        // The arrow turns by the 90° bearing minus the 0° azimuth, which is 90.
        assertEquals(90, arrow(activity), 0.5);
        // Once a position exists, only the rotate hint remains, with a " * " prefix.
        assertEquals(" * " + activity.getString(R.string.rotatePhoneInfo), text(activity, R.id.tipTextNavigation));

        heading(90, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        // A bearing of 90 minus an azimuth of 90 gives 0. High accuracy plus a position hides the
        // tip.
        assertEquals(0, arrow(activity), 0.5);
        assertFalse(tipShown(activity));

        fix(50.1, 30.0, 30f); // now 11 km north of it: bearing about 177
        // About 11.1 km to the target, shown as "11 km".
        assertEquals("11 km", text(activity, R.id.distanceField));
        assertEquals("30 m", text(activity, R.id.currentAccuracy));
        // A bearing of about 177 minus an azimuth of 90 gives about 87, checked within 1°.
        assertEquals(87, arrow(activity), 1);

        heading(90, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertTrue(tipShown(activity));
        // Low accuracy showed the tip again. Closing it hides it straight away.
        activity.findViewById(R.id.closeTipButtonNavigation).performClick();
        assertFalse(tipShown(activity));
    }

    @Test
    public void withoutSensorsSaysSoAndLosingTheSignalClearsDistanceAndArrow() {
        // A null name and a null accuracy both show as not defined.
        NavigationActivity activity = navigateTo(null, null);
        String notDefined = activity.getString(R.string.notDefined);
        assertEquals(notDefined, text(activity, R.id.nameField));
        assertEquals(notDefined, text(activity, R.id.locationAccuracy));
        assertTrue(text(activity, R.id.tipTextNavigation).contains(activity.getString(R.string.missingSensors)));

        fix(50.0, 30.0, 5f);
        // No sensors were added, so no azimuth is subtracted and the arrow shows the 90° bearing
        // alone.
        assertEquals(90, arrow(activity), 0.5);
        assertEquals("717 m", text(activity, R.id.distanceField));

        // Picks stop from the menu.
        menu(activity, R.string.menu_stop);
        assertEquals(notDefined, text(activity, R.id.distanceField));
        assertEquals(notDefined, text(activity, R.id.currentAccuracy));
        // After stop, the arrow returns to exactly 0.
        assertEquals(0, arrow(activity), 0);
        assertTrue(text(activity, R.id.tipTextNavigation).contains(activity.getString(R.string.messageWaitUntilDetectection)));
    }
}
