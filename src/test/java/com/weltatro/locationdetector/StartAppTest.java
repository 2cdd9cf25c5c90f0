/*
 * Starts the app the way the phone's launcher would and saves a picture of the first screen. It
 * asks the package manager for the launch intent and builds whichever activity that intent names.
 * It checks that the main controls are visible. It then draws the window's decor view into a
 * bitmap and writes it as a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package com.weltatro.locationdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: starts the app as the phone's launcher does and writes a picture of its
 * window to target/start/main_screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    @Test
    public void launcherActivityStartsAndShowsTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager returns null here when no activity in the manifest is declared as
        // MAIN/LAUNCHER.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a MAIN/LAUNCHER activity", launch);

        // The launcher class comes from the intent rather than being fixed in the test. asSubclass
        // throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the whole start sequence up to a visible, resumed activity, so the window
        // is laid out and has a size.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        for (int id : new int[] {R.id.goToButton, R.id.menuButton, R.id.topPanel, R.id.gpsIndicator,
                R.id.tipText, R.id.latitudeField, R.id.nameField, R.id.saveCoordinateButton}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        View window = activity.getWindow().getDecorView();
        // createBitmap throws on a width or height of zero, so this check fails first with a
        // clearer message.
        assertTrue(window.getWidth() > 0 && window.getHeight() > 0);
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/start/main_screen.png");
        // The path is relative to the working directory. mkdirs returns false when the folder
        // already exists, which is why its result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }
}
