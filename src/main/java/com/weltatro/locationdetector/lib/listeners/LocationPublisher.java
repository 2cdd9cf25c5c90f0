/*
 * Keeps one shared source of location fixes for the whole app and forwards each fix to registered
 * LocationSubscriber objects. It requests high-accuracy fused updates and keeps the most accurate
 * location of each batch. It records when that fix arrived, re-evaluates signal quality and then
 * notifies every subscriber. A one-second Timer posts a forced availability check to the
 * Activity's UI thread, so a fix that goes stale turns the state unavailable even when no new
 * fixes arrive. setContext must run before startListener or stopAllListeners. startListener hands
 * out handles, and updates stop once every handle is released or GPS is switched off with
 * setGpsEnabled(false).
 */
package com.weltatro.locationdetector.lib.listeners;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class LocationPublisher {

    /**
     * Request code passed to ActivityCompat.requestPermissions; the Activity's permission-result
     * callback receives this value back.
     */
    public static final int PERMISSION_ACCESS_FINE_LOCATION = 123;

    /**
     * Copy-on-write list, so a subscriber that adds or removes subscribers from inside a callback
     * does not disturb the loop currently iterating over the list.
     */
    private List<LocationSubscriber> subscribers;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;
    private Activity context;
    /**
     * True only while a fix younger than 5 s with accuracy of at most 20 m exists; subscribers are
     * told only when this flag flips, never on repeated checks.
     */
    private boolean acceptable;
    /**
     * Wall-clock time of the last fix, in milliseconds. stopAllListeners sets it to 0, so the next
     * check treats the last fix as stale.
     */
    private long systemLastFixTime;
    private Timer availabilityChecker;
    private Location lastKnownLocation;
    private static LocationPublisher instance;
    /**
     * Set when the enable-GPS dialog is shown, so startListener shows it at most once until
     * setAskingToEnableGPS clears the flag.
     */
    private boolean noGPSAskedAlready;
    /**
     * True once startListener has requested updates; reset by stopAllListeners.
     */
    private boolean isRunning;
    /**
     * The menu's start/stop choice.
     */
    private boolean gpsEnabled = true;
    /**
     * One handle per startListener call that is not released yet.
     */
    private Set<LocationListener> handles = new CopyOnWriteArraySet<>();

    /**
     * Lazy singleton guarded by the class lock, so concurrent first calls cannot create two
     * publishers.
     */
    public static synchronized LocationPublisher getInstance() {
        if (instance == null)
            instance = new LocationPublisher();
        return instance;
    }

    private LocationPublisher() {
        subscribers = new CopyOnWriteArrayList<>();
        // One request object is reused for every startListener call: high accuracy, an update
        // every 500 ms.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(500);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(final LocationResult locationResult) {
                // A null result is dropped without touching the fix time, so it cannot refresh
                // availability.
                if (locationResult == null) {
                    return;
                }
                // keep the most accurate location of the batch
                Location bestResult = null;
                // Strict comparison keeps the earlier fix on a tie. For example, accuracies 15, 8
                // and 30 m select the 8 m fix.
                for (final Location listItem : locationResult.getLocations()) {
                    if (bestResult == null
                            || bestResult.getAccuracy() > listItem.getAccuracy()) {
                        bestResult = listItem;
                    }
                }
                lastKnownLocation = bestResult;
                systemLastFixTime = System.currentTimeMillis();
                // force=false is what allows a fresh fix to switch availability on. Availability
                // callbacks fire before onLocationChanged, so subscribers see the new state first.
                checkSignalAvailability(false);
                notifyLocationChanges(bestResult);
            }

        };

        // The timer starts before any context exists; its ticks are skipped until setContext
        // supplies one.
        startTimer();
    }

    public synchronized boolean getGPSAvailable() {
        return acceptable;
    }

    /**
     * setContext must run before this method: it dereferences context, and the fused client is
     * only assigned in setContext. The returned handle is given back to stopListener.
     */
    @SuppressLint("MissingPermission")
    public synchronized LocationListener startListener() {
        // The dialog is offered only on devices that list a GPS provider whose provider is
        // switched off, and only if it has not been shown already.
        if (getLocationManager().getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            if (!isGPSProviderEnabled() && !noGPSAskedAlready) {
                buildAlertMessageNoGps();
            }
        }

        // Devices without a GPS provider never request updates, but they still receive a handle.
        if (getLocationManager().getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            // In restricted mode only a toast is shown and no updates are requested.
            if (ApplicationCommonConfiguration.getInstance().isRestricted()) {
                Toast.makeText(context,
                        context.getString(R.string.messageApplicationNotValid),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (hasLocationsPermissions()) {
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                            mLocationCallback, null);
                    isRunning = true;
                } else {
                    // Asking for permission does not start updates after a grant; startListener
                    // has to run again for that.
                    requestPermissions();
                }
            }
        }

        // A new object on every call gives each caller a distinct entry in the handle set. Its
        // callback is empty on purpose.
        LocationListener handle = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // only a handle: fixes reach the subscribers
            }
        };
        handles.add(handle);
        return handle;
    }

    /**
     * Releases a handle of startListener. The updates stop when no handle is held any more, so a
     * screen stopping after the next one started does not cut the new screen's fixes.
     */
    public synchronized void stopListener(final LocationListener listener) {
        // Nothing happens for a null handle or one already released. For example, screen A gets
        // h1, screen B gets h2, and A then releases h1: h2 remains, so updates continue.
        if (listener != null && handles.remove(listener) && handles.isEmpty()) {
            stopAllListeners();
        }
    }

    public synchronized boolean getGPSEnabled() {
        return gpsEnabled;
    }

    /**
     * Tells every subscriber; disabling also stops the location updates.
     */
    public synchronized void setGpsEnabled(final boolean gpsEnabled) {
        // Subscribers are told before the updates stop. Enabling GPS does not restart updates;
        // that needs another startListener call.
        this.gpsEnabled = gpsEnabled;
        for (final LocationSubscriber subscriber : subscribers) {
            if (gpsEnabled) {
                subscriber.onGPSEnabled();
            } else {
                subscriber.onGPSDisabled();
            }
        }
        if (!gpsEnabled) {
            stopAllListeners();
        }
    }

    public synchronized boolean requestPermissions() {
        // Returns true without prompting if permission is already granted. False means the system
        // dialog was launched and the result arrives later through the Activity.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(
                getContext(),
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                PERMISSION_ACCESS_FINE_LOCATION);
        return false;
    }

    public synchronized boolean hasLocationsPermissions() {
        return ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized void stopAllListeners() {
        // Clears every outstanding handle, so later stopListener calls with old handles fail at
        // the remove check and do nothing.
        handles.clear();
        // Needs setContext to have run first, because that is where the fused client is assigned.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        isRunning = false;
        // With the fix time at 0, the forced check below sees a stale fix, drops availability and
        // sends onGPSUnavailable if the signal was acceptable.
        systemLastFixTime = 0;
        checkSignalAvailability(true);
    }

    public synchronized void setContext(final Activity context) {
        this.context = context;
        // The fused client is created from this Activity, so it is replaced on every setContext
        // call.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public synchronized Activity getContext() {
        return context;
    }

    public synchronized void setAskingToEnableGPS() {
        // Re-arms the enable-GPS dialog for the next startListener call.
        this.noGPSAskedAlready = false;
    }

    public synchronized boolean isGPSProviderEnabled() {
        // The provider list is checked first, so isProviderEnabled is only asked about a provider
        // the device actually has.
        return getLocationManager().getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
                getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public synchronized void addLocationSubscriber(final LocationSubscriber subscriber) {
        // Duplicates, judged by equals, are ignored, so each subscriber is notified at most once
        // per event.
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void removeLocationSubscriber(final LocationSubscriber subscriber) {
        if (subscriber != null && subscribers.contains(subscriber)) {
            subscribers.remove(subscriber);
        }
    }

    private synchronized LocationManager getLocationManager() {
        // Needs a non-null context; it is only set through setContext.
        return (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    private synchronized void buildAlertMessageNoGps() {
        try {
            // The flag is set before building the dialog, so a failure while showing it still
            // counts as already asked.
            noGPSAskedAlready = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(context.getString(R.string.messageAskToEnableGPS))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.dialogPositiveButtonLabel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    // Opens the system location settings. The outcome is not
                                    // observed here; the GPS state is read again on the next
                                    // startListener call.
                                    getContext().startActivity(new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                    .setNegativeButton(context.getString(R.string.dialogNegativeButtonLabel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a fix 2 s old with 12 m accuracy and acceptable false, checked with force false,
     * turns the signal available. The timer's force=true check on the same fix changes nothing. A
     * fix 6 s old, or one with 25 m accuracy, turns it unavailable whether or not force is set. So
     * only a fresh fix can grant availability, while any check can revoke it.
     */
    private void checkSignalAvailability(final boolean force) {
        synchronized (this) {
            // signal is acceptable only with a recent fix of at most 20 m accuracy
            if ((System.currentTimeMillis() - systemLastFixTime) < 5000 &&
                    lastKnownLocation != null)
            {
                if (lastKnownLocation.getAccuracy() <= 20) {
                    if (!force && !this.acceptable) {
                        this.acceptable = true;
                        for (final LocationSubscriber subscriber : subscribers) {
                            subscriber.onGPSAvailable();
                        }
                    }
                } else {
                    if (this.acceptable) {
                        this.acceptable = false;
                        for (final LocationSubscriber subscriber : subscribers) {
                            subscriber.onGPSUnavailable();
                        }
                    }
                }
            } else {
                if (this.acceptable) {
                    this.acceptable = false;
                    for (final LocationSubscriber subscriber : subscribers) {
                        subscriber.onGPSUnavailable();
                    }
                }
            }
        }
    }

    /**
     * Any previous timer is cancelled first, so at most one checker runs. The first tick comes
     * after 1 s, then one tick per second.
     */
    private synchronized void startTimer() {
        if (availabilityChecker != null) {
            try {
                availabilityChecker.cancel();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        availabilityChecker = new Timer();
        availabilityChecker.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Timer ticks run on a background thread; the check is posted to the
                    // Activity's UI thread, where subscribers can touch views.
                    if (context != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkSignalAvailability(true);
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    // If posting fails, the timer is recreated, which also cancels the current
                    // timer.
                    startTimer();
                }
            }
        }, 1000, 1000);
    }

    private void notifyLocationChanges(Location location) {
        synchronized (this) {
            // Subscriber callbacks run while the publisher's lock is held.
            for (final LocationSubscriber subscriber : subscribers) {
                subscriber.onLocationChanged(location);
            }
        }
    }

    public synchronized boolean isRunning() {
        return isRunning;
    }
}
