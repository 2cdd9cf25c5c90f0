/*
 * Checks the header buttons shared by every screen: goto, menu and the top panel, plus the
 * settings screen. SCREENS and LABELS are parallel, so LABELS[i] is the goto label that opens
 * SCREENS[i]. Started intents are read from the application's shadow after the main looper idles.
 * The settings test calls Singletons.reset() halfway through, then builds the main screen, so only
 * stored settings can shape what follows.
 */
package com.weltatro.locationdetector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.Singletons;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Goto dialog, menu, full-version offer, help and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensMenuTest {

    /**
     * The order must match LABELS index for index.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(LocationDetectorActivity.class,
            ListLocationsActivity.class, ShowOnMapActivity.class, CompassActivity.class,
            AppCommonConfigurationActivity.class, InformationActivity.class);
    private static final int[] LABELS = {R.string.gotoDetectorScreen, R.string.gotoLocationList, R.string.gotoMap,
            R.string.gotoCompass, R.string.gotoConfig, R.string.gotoHelp};

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Presses a header button and picks the dialog item with the given label. */
    private static void pick(Activity activity, int button, String label) {
        activity.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // indexOf gives -1 for a missing label, and the click then fails.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(label));
    }

    private static Intent started() {
        // Idles first so starts posted to the main looper are recorded. The result is null when
        // nothing was started, which the full-version test relies on.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void gotoListsEveryOtherScreenAndOpensThePickedOne() {
        for (int i = 0; i < SCREENS.size(); i++) {
            Activity screen = Robolectric.buildActivity(SCREENS.get(i)).setup().get();
            List<String> others = new ArrayList<>();
            for (int label : LABELS) {
                // A screen's goto dialog leaves out its own label and keeps the others in LABELS
                // order.
                if (label != LABELS[i]) {
                    others.add(screen.getString(label));
                }
            }
            screen.findViewById(R.id.goToButton).performClick();
            assertEquals(others.toString(), Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));

            // Wraps around: the last screen, the help screen at index 5, opens index 0, the main
            // screen.
            int next = (i + 1) % SCREENS.size();
            pick(screen, R.id.goToButton, screen.getString(LABELS[next]));
            Intent intent = started();
            assertEquals(SCREENS.get(next).getName(), intent.getComponent().getClassName());
            // REORDER_TO_FRONT brings an open instance of the screen forward instead of stacking a
            // new one.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        }
    }

    @Test
    public void menuRatesTheAppAndExitClosesEveryScreen() {
        Activity main = Robolectric.buildActivity(LocationDetectorActivity.class).setup().get();
        pick(main, R.id.menuButton, main.getString(R.string.menu_rate));
        // Rate opens the store page of the app's own package.
        assertEquals("market://details?id=com.weltatro.locationdetector", started().getDataString());

        pick(main, R.id.goToButton, main.getString(R.string.gotoLocationList));
        // The list is built from the intent the main screen started.
        Activity list = Robolectric.buildActivity(ListLocationsActivity.class, started()).setup().get();
        pick(list, R.id.menuButton, list.getString(R.string.menu_exit));
        // Exit chosen on the list also finishes the main screen, which was not the one clicked.
        assertTrue(main.isFinishing());
        assertTrue(list.isFinishing());
    }

    @Test
    public void topPanelOffersTheFullVersion() {
        Activity help = Robolectric.buildActivity(InformationActivity.class).setup().get();
        help.findViewById(R.id.topPanel).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(help.getString(R.string.messageAskToGetFullVersion), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Answering No starts nothing and closes the offer.
        assertNull(started());
        assertFalse(offer.isShowing());

        help.findViewById(R.id.topPanel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent market = started();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Yes opens the store page of the ".advanced" package.
        assertEquals("market://details?id=com.weltatro.locationdetector.advanced", market.getDataString());
    }

    @Test
    public void settingsAreStoredAndAppliedAtTheNextStart() throws Exception {
        Activity settings = Robolectric.buildActivity(AppCommonConfigurationActivity.class).setup().get();
        CheckBox metric = settings.findViewById(R.id.metricsCheckBox);
        RadioButton dayFirst = settings.findViewById(R.id.datePattern2);
        // By default, metric units and the first date pattern are selected.
        assertTrue(metric.isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.datePattern1)).isChecked());
        // The second pattern's label shows a sample date in the form 00-00-0000 00:00:00.
        assertTrue(dayFirst.getText().toString().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        metric.performClick();
        dayFirst.performClick();
        assertFalse(((RadioButton) settings.findViewById(R.id.datePattern1)).isChecked());

        CheckBox screenOn = settings.findViewById(R.id.screenOnCheckBox);
        // The click leaves the box unchecked and shows a toast saying the option is only in the
        // advanced version.
        screenOn.performClick();
        assertFalse(screenOn.isChecked());
        assertEquals(settings.getString(R.string.onlyAdvancedVersion), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.gpsSettings).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());

        // a new start reads only what was stored
        Singletons.reset();
        Robolectric.buildActivity(LocationDetectorActivity.class).setup();
        // With metric units turned off, 100 m shows as feet: 100 / 0.3048 = 328.08, which is "328
        // ft".
        assertEquals("328 ft", CommonUtils.getInstance().getDistanceLabel(100));
        // Date(0) falls in 1970. The chosen pattern puts the year third, after two two-digit
        // parts.
        assertTrue(CommonUtils.getInstance().formatDate(new Date(0)).matches("\\d\\d-\\d\\d-1970 .*"));
    }
}
