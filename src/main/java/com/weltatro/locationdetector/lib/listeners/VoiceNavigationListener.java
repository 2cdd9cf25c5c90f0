/*
 * Speaks distance and turn directions toward a LocationInfo target through TextToSpeech, driven by
 * LocationPublisher fixes. getInstance keeps one instance per Context and destroys the previous
 * one when a different Context is passed. onLocationChanged detects arrival, rate-limits
 * announcements with the configured minimum voice delay, adds battery and accuracy warnings, and
 * keeps two earlier points for the turn angle. setLocationInfo must be called before fixes arrive,
 * because every fix reads the target. startNavigation subscribes and prepares speech,
 * stopNavigation unsubscribes and silences it, and destroy also shuts the engine down.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.geo.GeoCalculatorFactory;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

import java.util.Locale;

public class VoiceNavigationListener extends AbstractLocationSubscriber {

    private static VoiceNavigationListener instance;
    /**
     * Movement counts only when it exceeds three times the fix accuracy; for example, an accuracy
     * of 10 m needs more than 30 m.
     */
    private static final byte DISTANCE_FACTOR = 3;
    /**
     * Turns of at most 5 degrees are announced as straight ahead.
     */
    private static final byte STRAIGHT_FORWARD_DEGREES = 5;
    private static final byte BATTERY_WARN_LEVEL = 10;
    private static final byte BATTERY_CRITICAL_LEVEL = 4;

    /**
     * Origin point for the turn angle; the angle is measured at the current fix between this point
     * and the target.
     */
    private Location previousLocationPoint;
    /**
     * Last point that was announced or rolled forward; it becomes the origin when the user moves
     * far enough between announcements.
     */
    private Location backupLocationPoint;
    private LocationInfo locationInfo;
    private Context context;
    private TextToSpeech textToSpeech;
    private boolean isStarted;
    private boolean arrived;
    private boolean speechInitialized;
    private long lastSpeechTime;
    private IntentFilter batteryFilter;
    /**
     * Lowest battery percentage already announced. It starts at the warning level and is reset
     * whenever the battery is above that level.
     */
    private byte batteryLevel;

    public static synchronized VoiceNavigationListener getInstance(final Context context) {
        // Compares references, so only the very same Context object reuses the instance.
        if (instance == null || context != instance.getContext()) {
            if (instance != null) {
                instance.destroy();
            }
            instance = new VoiceNavigationListener(context);
        }
        return instance;
    }

    private VoiceNavigationListener(final Context context) {
        this.context = context;
        this.batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.batteryLevel = BATTERY_WARN_LEVEL;
    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized void setLocationInfo(final LocationInfo info) {
        this.locationInfo = info;
        // Clears arrival so the new target can be announced.
        this.arrived = false;
    }

    public synchronized boolean isStarted() {
        return isStarted;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        double distanceDiff = GeoCalculatorFactory.getDefaultCalculator().getDistance(
                location.getLatitude(), location.getLongitude(),
                locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());
        // Arrival needs the distance to be both within the fix accuracy and under 20 m. For
        // example, 12 m with 15 m accuracy counts, but 12 m with 10 m accuracy does not. Recording
        // the time makes the next announcement wait the minimum delay.
        if (!arrived && distanceDiff <= location.getAccuracy() && distanceDiff < 20) {
            arrived = true;
            lastSpeechTime = System.currentTimeMillis();
            speakArrivedInfo();
        } else if (arrived) {
            // Leaving the arrived state is silent; arrival can be announced again on a later fix.
            if (distanceDiff > location.getAccuracy() || distanceDiff > 20) {
                arrived = false;
            }
        } else if (System.currentTimeMillis() - lastSpeechTime >
                ApplicationCommonConfiguration.getInstance().getVoiceMinDelayMillis()) {

            // Reached only when not arrived and more than the minimum delay has passed since the
            // last speech.
            byte batteryPercentage = getBatteryPercentage();
            if (batteryPercentage <= BATTERY_WARN_LEVEL) {
                batteryWarning(batteryPercentage);
                lastSpeechTime = System.currentTimeMillis();
            } else {
                this.batteryLevel = BATTERY_WARN_LEVEL;
            }

            // The warning also updates the speech time, but that does not block the navigation
            // speech below in the same call.
            if (location.getAccuracy() > 20) {
                accuracyWarning();
                lastSpeechTime = System.currentTimeMillis();
            }

            // Example: with 8 m accuracy, a new announcement needs more than 24 m of movement
            // since the last announced point; the first fix always speaks.
            if (previousLocationPoint == null || GeoCalculatorFactory.getDefaultCalculator().getDistance(
                    previousLocationPoint.getLatitude(), previousLocationPoint.getLongitude(),
                    location.getLatitude(), location.getLongitude()) > (location.getAccuracy() * DISTANCE_FACTOR)) {
                speakNavigationInfo(location);
                lastSpeechTime = System.currentTimeMillis();
                previousLocationPoint = location;
                backupLocationPoint = location;
            }
        } else if (backupLocationPoint != null && GeoCalculatorFactory.getDefaultCalculator().getDistance(
                backupLocationPoint.getLatitude(), backupLocationPoint.getLongitude(),
                location.getLatitude(), location.getLongitude()) > (location.getAccuracy() * DISTANCE_FACTOR)) {
            // Between announcements, the reference points roll forward, so the turn angle uses
            // recent movement rather than an old announcement point.
            previousLocationPoint = backupLocationPoint;
            backupLocationPoint = location;
        }
    }

    @Override
    public synchronized void onGPSAvailable() {
        super.onGPSAvailable();
        // Any availability change resets arrival, so it can be announced again.
        arrived = false;
    }

    @Override
    public synchronized void onGPSUnavailable() {
        super.onGPSUnavailable();
        arrived = false;
    }

    public synchronized void startNavigation() {
        // Resets the points and stops current speech before subscribing again.
        stopNavigation();
        LocationPublisher.getInstance().addLocationSubscriber(this);
        if (textToSpeech == null) {
            // The engine starts asynchronously. Until onInit succeeds, speechInitialized stays
            // false, so navigation speech shows a toast and other speech is skipped.
            textToSpeech = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        speechInitialized = true;
                        textToSpeech.setLanguage(Locale.getDefault());
                        textToSpeech.speak(getContext().getString(R.string.voiceTurnOn), TextToSpeech.QUEUE_FLUSH, null);
                    } else {
                        // On an init error the engine is dropped, and the next startNavigation
                        // creates a new one.
                        textToSpeech = null;
                    }
                }
            });
        } else if (speechInitialized) {
            // An engine that is already ready is reused and only announces the start.
            textToSpeech.speak(getContext().getString(R.string.voiceTurnOn), TextToSpeech.QUEUE_FLUSH, null);
        }
        isStarted = true;
    }

    public synchronized void stopNavigation() {
        try {
            LocationPublisher.getInstance().removeLocationSubscriber(this);
            previousLocationPoint = null;
            backupLocationPoint = null;
            isStarted = false;
            arrived = false;
            if (speechInitialized) {
                // Only an initialized engine is stopped; an engine still starting is left alone.
                textToSpeech.stop();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void destroy() {
        try {
            stopNavigation();
            if (textToSpeech != null) {
                // Nulled after shutdown so that startNavigation creates a fresh engine, which is
                // used only after its own onInit.
                textToSpeech.shutdown();
                textToSpeech = null;
                speechInitialized = false;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void speakNavigationInfo(final Location location) {
        if (speechInitialized) {
            double distanceDiff = GeoCalculatorFactory.getDefaultCalculator().getDistance(
                    location.getLatitude(), location.getLongitude(),
                    locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());

            StringBuilder navigationInfo = new StringBuilder();
            navigationInfo.append(getContext().getString(R.string.voiceGeneralInfo,
                    CommonUtils.getInstance().getDistanceLabel(distanceDiff)));

            if (previousLocationPoint != null) {
                // normalize the angle into [-180, 180]
                Double angle = angleBetween(locationInfo, location, previousLocationPoint);
                while (angle > 180) angle -= 360.0;
                while (angle < -180) angle += 360.0;

                // Example: target due north and previous point due south give angle -180, so
                // isRight is true and degrees is 0: straight ahead. Target due east with previous
                // point south gives -90, so the voice says turn right 90.
                boolean isRight = angle < 0;
                Integer degrees = isRight ? 180 + angle.intValue() : 180 - angle.intValue();
                if (Math.abs(degrees) <= STRAIGHT_FORWARD_DEGREES) {
                    navigationInfo.append(getContext().getString(R.string.voiceStraightForward));
                } else if (isRight) {
                    navigationInfo.append(getContext().getString(R.string.voiceTurnRight, degrees.toString()));
                } else {
                    navigationInfo.append(getContext().getString(R.string.voiceTurnLeft, degrees.toString()));
                }
            }
            // QUEUE_ADD puts this after any warnings queued in the same call, while arrival speech
            // uses QUEUE_FLUSH to cut the queue.
            textToSpeech.speak(navigationInfo.toString(), TextToSpeech.QUEUE_ADD, null);
        } else {
            Toast.makeText(getContext(), "Voice engine is not initialized!", Toast.LENGTH_SHORT).show();
        }
    }

    private void speakArrivedInfo() {
        if (speechInitialized) {
            textToSpeech.speak(getContext().getString(R.string.voiceArrived), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    private void batteryWarning(final byte batteryPercentage) {
        // Speaks when the level has dropped below the last announced level, or every time it is
        // below the critical level. For example, stored 10 and battery 9 speaks and stores 9;
        // battery 9 again stays silent; battery 3 speaks on each eligible fix.
        if (this.batteryLevel > batteryPercentage || batteryPercentage < BATTERY_CRITICAL_LEVEL) {
            this.batteryLevel = batteryPercentage;
            if (speechInitialized) {
                textToSpeech.speak(getContext().getString(R.string.voiceLowBattery), TextToSpeech.QUEUE_ADD, null);
            }
        }
    }

    private void accuracyWarning() {
        if (speechInitialized) {
            textToSpeech.speak(getContext().getString(R.string.voiceLowAccuracy), TextToSpeech.QUEUE_ADD, null);
        }
    }

    private byte getBatteryPercentage() {
        // Registering a null receiver returns the current sticky battery broadcast without
        // registering anything.
        Intent batteryStatus = getContext().registerReceiver(null, batteryFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Example: level 45 on scale 100 gives 0.45, which returns 45.
        float batteryPct = level / (float) scale;

        return (byte) (batteryPct * 100);
    }

    private double angleBetween(LocationInfo newLocationInfo, Location location, Location previousLocation) {
        // Planar angles from raw latitude and longitude differences, measured from the latitude
        // axis toward the longitude axis; the result is their difference in degrees.
        double angle1 = Math.atan2(newLocationInfo.getLongitudeNumValue() - location.getLongitude(),
                newLocationInfo.getLatitudeNumValue() - location.getLatitude());
        double angle2 = Math.atan2(previousLocation.getLongitude() - location.getLongitude(),
                previousLocation.getLatitude() - location.getLatitude());
        return Math.toDegrees(angle1 - angle2);
    }
}
