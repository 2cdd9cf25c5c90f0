/*
 * Checks the compass screen against sensor events that are sent by hand. The first activity is
 * built with no sensors and must report them missing. After the accelerometer and magnetic sensors
 * are added, a second activity is built. The heading helper from NavigationActivityTest feeds its
 * listeners a heading and an accuracy, and the test reads the image matrix and the tip's
 * visibility.
 */
package com.weltatro.locationdetector.activity;

import static com.weltatro.locationdetector.activity.NavigationActivityTest.addCompassSensors;
import static com.weltatro.locationdetector.activity.NavigationActivityTest.heading;
import static com.weltatro.locationdetector.activity.NavigationActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The compass image turns against the azimuth; the calibration tip shows until the accuracy
 * is high, or names the missing sensors.
 */
@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    @Test
    public void turnsTheImageAgainstTheAzimuthAndShowsTheTipUntilAccuracyIsHigh() {
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        // No sensors have been added yet, so the tip names the missing sensors instead of asking
        // to rotate the phone.
        assertEquals(activity.getString(R.string.missingSensors), text(activity, R.id.tipTextCompass));

        addCompassSensors();
        // A new activity is built because the first one was created while the sensors were absent.
        activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        View tip = activity.findViewById(R.id.tipLayoutCompass);
        assertEquals(activity.getString(R.string.rotatePhoneInfo), text(activity, R.id.tipTextCompass));
        assertEquals(View.VISIBLE, tip.getVisibility());

        // An azimuth of 90 means the phone's top faces east.
        heading(90, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        float[] matrix = new float[9];
        ((ImageView) activity.findViewById(R.id.compassImage)).getImageMatrix().getValues(matrix);
        // turned by -90 degrees: north, at the image's top, now points to the screen's left
        assertArrayEquals(new float[] {0, 1, 0, -1, 0}, Arrays.copyOf(matrix, 5), 1e-4f);
        // High magnetic accuracy hides the calibration tip.
        assertEquals(View.GONE, tip.getVisibility());

        heading(90, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // After the tip is closed by hand, it stays hidden even though accuracy is still low.
        activity.findViewById(R.id.closeTipButtonCompass).performClick();
        heading(90, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(View.GONE, tip.getVisibility());
    }
}
