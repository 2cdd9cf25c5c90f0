/*
 * Tests the voice navigation service from start to end. setUp points LocationPublisher at a plain
 * activity and starts it, then sets the battery to 80%. Each test starts
 * ForegroundNavigationService with an intent and completes text-to-speech init through the shadow.
 * It then sends fixes through MainScreenTest.sendFix and checks what ShadowTextToSpeech recorded.
 * Between two fixes that should both be spoken, later() clears VoiceNavigationListener's last
 * speech time by reflection.
 */
package com.weltatro.locationdetector.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.BatteryManager;
import android.speech.tts.TextToSpeech;

import com.weltatro.locationdetector.Singletons;
import com.weltatro.locationdetector.activity.MainScreenTest;
import com.weltatro.locationdetector.lib.activity.FakeActivity;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.listeners.VoiceNavigationListener;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceNavigationTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The publisher gets a context before startListener is called, so the fixes sent by the
        // tests reach it.
        LocationPublisher.getInstance().setContext(caller);
        LocationPublisher.getInstance().startListener();
        // At 80% the low-battery warning stays quiet until the test drops the level to 8.
        battery(80);
    }

    private void battery(int level) {
        // The broadcast is sticky, so a receiver registered later still reads this level. The
        // level is divided by the scale: 80 / 100 is 80%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Starts the service for a target at 50.0, 30.0 or for none. */
    private ServiceController<ForegroundNavigationService> start(boolean withTarget) {
        Intent intent = new Intent(app, ForegroundNavigationService.class);
        if (withTarget) {
            LocationInfo target = new LocationInfo();
            target.setLatitude("50.0");
            target.setLongitude("30.0");
            intent.putExtra(ActionBarTabManager.SELECTED_LOCATION, target);
        }
        // startCommand is given flags 0 and start id 1.
        return Robolectric.buildService(ForegroundNavigationService.class, intent).create().startCommand(0, 1);
    }

    private ShadowTextToSpeech speechReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reports a successful init to the listener of the newest TextToSpeech. The spoken text is
        // checked only after this call.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts);
    }

    private void fix(double lat, double lon, float accuracy) {
        MainScreenTest.sendFix(lat, lon, accuracy);
    }

    /** The least delay between two announcements passes (kept in wall-clock time). */
    private void later() throws Exception {
        // The code reads the private field by name, so renaming lastSpeechTime makes
        // getDeclaredField throw NoSuchFieldException.
        Field last = VoiceNavigationListener.class.getDeclaredField("lastSpeechTime");
        last.setAccessible(true);
        // A last speech time of 0 makes the last announcement look long past, so the next fix may
        // be spoken.
        last.setLong(VoiceNavigationListener.getInstance(app), 0);
    }

    @Test
    public void serviceGoesForegroundAndSpeaksUntilDestroyed() {
        ServiceController<ForegroundNavigationService> service = start(true);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(ForegroundNavigationService.CHANNEL_NAME, notification.getChannelId());
        assertEquals("Voice navigation is on", shadowOf(notification).getContentText());
        assertEquals(FakeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        ShadowTextToSpeech speech = speechReady();
        assertEquals("Voice navigation turned on.", speech.getLastSpokenText());
        fix(49.99, 30.0, 10);
        // The fix is 0.01 degree of latitude south of the target, which is about 1112 m at
        // latitude 50.
        assertEquals("Distance 1112 m. ", speech.getLastSpokenText());

        service.destroy();
        assertTrue(speech.isStopped());
        assertFalse(VoiceNavigationListener.getInstance(app).isStarted());

        // With no target in the intent, the service stops itself and navigation stays off.
        service = start(false);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(VoiceNavigationListener.getInstance(app).isStarted());
    }

    @Test
    public void turnsWarningsSpacingAndArrival() throws Exception {
        start(true);
        ShadowTextToSpeech speech = speechReady();
        fix(49.98, 30.01, 10);
        String first = speech.getLastSpokenText();
        fix(50.0, 30.01, 10); // too soon after the last announcement
        // The second fix came within the least delay, so nothing new is spoken.
        assertEquals(first, speech.getLastSpokenText());
        later();
        // The move from 49.98 to 50.0 points north. The target at 50.0, 30.0 lies due west, at
        // bearing -90, so the turn is 90 degrees to the left.
        fix(50.0, 30.01, 10); // heading north, the target lies west
        assertTrue(speech.getLastSpokenText().endsWith("Turn left 90 degrees."));
        later();
        fix(50.0, 30.005, 10); // heading west, at the target
        assertTrue(speech.getLastSpokenText().endsWith("Go straight ahead."));
        later();
        fix(49.999, 30.005, 10); // heading south, the target lies behind on the right
        assertTrue(speech.getLastSpokenText().endsWith("Turn right 102 degrees."));

        battery(8);
        later();
        fix(49.997, 30.005, 30);
        List<String> spoken = speech.getSpokenTextList();
        // With the battery at 8% and accuracy at 30 m, both warnings come before the last
        // announcement, which is the direction.
        assertEquals("Low battery.", spoken.get(spoken.size() - 3));
        assertEquals("Low GPS accuracy.", spoken.get(spoken.size() - 2));

        later();
        // 0.00015 degree of latitude is about 17 m, more than the 10 m accuracy.
        fix(50.00015, 30.0, 10); // 17 m away but only 10 m accurate
        assertFalse("You have arrived.".equals(speech.getLastSpokenText()));
        // 0.0001 degree is about 11 m, inside the 15 m accuracy. later() is not called first, yet
        // the arrival is spoken.
        fix(50.0001, 30.0, 15);
        assertEquals("You have arrived.", speech.getLastSpokenText());
        int count = speech.getSpokenTextList().size();
        later();
        fix(50.0001, 30.0, 15);
        // After the arrival, a further fix adds no speech, even once the delay has passed.
        assertEquals(count, speech.getSpokenTextList().size());
    }
}
