/*
 * Shows the device's latest position as a single marker with a text balloon on a Yandex map, and
 * can move the camera to it. Location callbacks from the superclass feed updateLocation, which
 * swaps the old overlay for a new one, stores the fix in tempPoint and may recenter the map.
 * navigateToUser relies on tempPoint and on the GPS state from LocationPublisher, and shows a
 * toast when it cannot navigate. clearOverlay removes the marker and nulls tempPoint, so the next
 * fix is handled as the first one again.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Wrapper for user's location updates, which target to display updated location on the map.</p>
 * By default does not follow user's location update, but can be configured to make map follow the user's location</p>
 * Simplify interaction and provide some helper feature.</p>
 * Can be used on separate instance of the map </p>
 */
public class YandexMapUserPositionUpdater extends AbstractLocationSubscriber {

    private MapController mMapController;

    private OverlayManager mOverlayManager;

    private Overlay userOverlay;

    private Context context;

    /*temp un-persistent user location*/
    private GeoPoint tempPoint;

    /**
     * When true, every location update recenters the map on the user, keeping the current zoom.
     */
    private boolean bindMapToUserLocation;

    /**
     * When true, only the first fix recenters the map, counted from construction or from the last
     * clearOverlay, while tempPoint is null.
     */
    private boolean navigateToUserWhenInitialized;

    public YandexMapUserPositionUpdater(Context context, MapView mMapView) {
        mMapController = mMapView.getMapController();
        mOverlayManager = mMapController.getOverlayManager();

        this.context = context;
    }

    /**
     * Three outcomes: with GPS off, the marker and the stored fix are cleared, the publisher is
     * asked to prompt for GPS, and a toast is shown. With a stored fix, the map zooms to
     * zoomViewSize and animates to it. With no fix yet, a toast says either to wait or to grant
     * location permissions.
     */
    public void navigateToUser(float zoomViewSize) {

        if (!LocationPublisher.getInstance().isGPSProviderEnabled()) {
            // Clearing also nulls tempPoint, so the next fix after GPS returns counts as the first
            // one for navigateToUserWhenInitialized.
            clearOverlay();
            LocationPublisher.getInstance().setAskingToEnableGPS();
            Toast.makeText(context, context.getString(R.string.messageEmptyCoordinateWithGPSDisabled), Toast.LENGTH_SHORT).show();
        } else {

            if (tempPoint != null) {
                mMapController.setZoomCurrent(zoomViewSize);
                mMapController.setPositionAnimationTo(new GeoPoint(tempPoint.getLat(), tempPoint.getLon()));
            } else if (!LocationPublisher.getInstance().isGPSProviderEnabled()) {
                LocationPublisher.getInstance().setAskingToEnableGPS();
                Toast.makeText(context, context.getString(R.string.messageEmptyCoordinateWithGPSDisabled), Toast.LENGTH_SHORT).show();
            } else {
                if (LocationPublisher.getInstance().hasLocationsPermissions()) {
                    Toast.makeText(context, context.getString(R.string.messageWaitUntilDetectection), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.mainTipPermissions), Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    public void setBindMapToUserLocation(boolean bindMapToUserLocation) {
        this.bindMapToUserLocation = bindMapToUserLocation;
    }

    public void setNavigateToUserWhenInitialized(boolean navigateToUserWhenInitialized) {
        this.navigateToUserWhenInitialized = navigateToUserWhenInitialized;
    }

    @Override
    public void onGPSAvailable() {
        super.onGPSAvailable();
    }

    @Override
    public void onGPSUnavailable() {
        super.onGPSUnavailable();
        // Losing GPS removes the user marker and forgets the last fix rather than leaving a stale
        // position on the map.
        clearOverlay();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        updateLocation(location);
    }

    private void updateLocation(Location location) {
        if (userOverlay != null) {
            // The previous overlay comes off first, so the map carries one user marker at a time.
            mOverlayManager.removeOverlay(userOverlay);
        }
        // Read before tempPoint is replaced below; afterwards it would always be non-null.
        boolean firstTime = tempPoint == null;

        boolean navigatePerformed = false;

        if (firstTime && navigateToUserWhenInitialized) {
            navigatePerformed = true;
        }
        tempPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
        userOverlay = new Overlay(mMapController);

        OverlayItem userItem = new OverlayItem(tempPoint, ContextCompat.getDrawable(context, R.drawable.ic_android_man));

        BalloonItem balloonItem = new BalloonItem(context, userItem.getGeoPoint());
        balloonItem.setText(context.getString(R.string.dialogUserText));

        userItem.setBalloonItem(balloonItem);
        userOverlay.addOverlayItem(userItem);

        mOverlayManager.addOverlay(userOverlay);


        // Passing the current zoom means recentering moves the camera without changing the zoom.
        if (bindMapToUserLocation || navigatePerformed) {
            navigateToUser(mMapController.getZoomCurrent());
        }

    }

    private void clearOverlay() {
        if (userOverlay != null) {
            mOverlayManager.removeOverlay(userOverlay);
        }
        tempPoint = null;
    }
}
