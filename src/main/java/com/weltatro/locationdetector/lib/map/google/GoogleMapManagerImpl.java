/*
 * Hosts a Google map in a MapFragment placed in the host fragment's mapsContainer. It draws a main
 * location as a flag with an accuracy circle, optionally draws all saved locations, and reports
 * map and info-window taps to the listener. The constructor calls setUpMap, which requests the map
 * asynchronously. Until onMapReady sets mMap, the methods that need the map do nothing, except
 * that initMapInfo sets initMapFlag so onMapReady can run it later. initMapInfo restores camera,
 * view mode, markers and user binding from the shared map state and subscribes the user-position
 * updater to LocationPublisher. deInitMapInfo undoes the drawing and the subscription, and destroy
 * stores the camera back into the shared state.
 */
package com.weltatro.locationdetector.lib.map.google;

import android.app.Fragment;
import android.graphics.Color;
import android.support.annotation.Nullable;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.UserMapPositionUpdater;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.map.AbstractMapManager;
import com.weltatro.locationdetector.lib.map.LocationPointCreatorListener;
import com.weltatro.locationdetector.lib.map.MapManager;
import com.weltatro.locationdetector.lib.vo.LatLongVO;
import com.weltatro.locationdetector.lib.vo.SharedMapStateVO;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Google map implementation </p>
 * Provide access to the map :<p>
 * - configure current map </p>
 *
 */
public class GoogleMapManagerImpl extends AbstractMapManager {

    private MapFragment mapFragment;

    private GoogleMap mMap;

    /**
     * Created lazily by getUserMapPositionUpdater from mMap, and nulled by destroy.
     */
    private UserMapPositionUpdater userMapPositionUpdater;

    /**
     * The main location's flag marker and its accuracy circle are added by addLocationMarker and
     * removed together by removeLocationMarker.
     */
    private Marker mainLocationMarker;

    private Circle mainLocationCircle;

    /**
     * markers, circles and mapping are built together in showMarkers and dropped in hideMarkers.
     */
    private Collection<Marker> markers;

    private Collection<Circle> circles;

    /**
     * Keys are marker ids and values are the LocationInfo each marker shows; an info-window tap on
     * one of these markers is resolved through this map.
     */
    private Map<String, LocationInfo> mapping;

    /**
     * The single marker left by the latest map click.
     */
    private Marker tempMarker;

    /**
     * Built once in onMapReady and reused for every click; only its position changes.
     */
    private MarkerOptions tempMarkerOptions;

    /**
     * Fraction of the map's maximum zoom: with a max of 21 the target zoom is 0.6 * 21 = 12.6.
     */
    private static final float MAX_ZOOM_FRACTION = 0.6f;

    /**
     * Set when initMapInfo is called before the map is ready, so onMapReady knows to call it
     * again.
     */
    private boolean initMapFlag;

    /**
     * Fill and stroke share one light blue; the fill has alpha 100 of 255 and the stroke is
     * opaque.
     */
    private int accuracyFillColor = Color.argb(100, 130, 182, 228);

    private int accuracyStrokeColor = Color.argb(255, 130, 182, 228);

    public GoogleMapManagerImpl(Fragment fragment) {
        // The host fragment must also implement LocationPointCreatorListener, or this cast throws
        // ClassCastException.
        super(fragment, (LocationPointCreatorListener) fragment);
        setUpMap();
    }

    @Override
    public MapManager.MapAPI getMapId() {
        return MapManager.MapAPI.GOOGLE;
    }

    @Override
    public void removeNewLocationMarker() {
        if (tempMarker != null) {
            tempMarker.remove();
        }
        // The listener receives null even when no temporary marker exists.
        listener.onLocationChange(null);
    }

    @Override
    public void changeMode(MapManager.MapViewMode mode) {
        // Before the map is ready the call is ignored, and the shared state's view mode is not
        // updated either.
        if (mMap != null) {
            if (mode == null) {
                mode = ApplicationCommonConfiguration.getInstance().getDefaultMapMode();
            }
            switch (mode) {
                // TRAFFIC only selects the normal map type; no traffic layer is switched on here.
                case TRAFFIC:
                    getMapState().setViewMode(MapManager.MapViewMode.TRAFFIC);
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case TOPOGRAPHIC:
                    getMapState().setViewMode(MapManager.MapViewMode.TOPOGRAPHIC);
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                case SATELLITE:
                    getMapState().setViewMode(MapManager.MapViewMode.SATELLITE);
                    // SATELLITE uses the hybrid type, which is satellite imagery with roads and
                    // labels on top.
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
            }
        }
    }

    @Override
    public void initMapInfo() {
        if (mMap != null) {
            if (getMapState().getCenterMap() != null) {
                LatLng point = new LatLng(getMapState().getCenterMap().getLat(), getMapState().getCenterMap().getLon());
                // The camera is restored from the saved center and zoom only when a center was
                // stored, for example by destroy.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, getMapState().getCurrentZoom()));
            }

            changeMode(getMapState().getViewMode());

            // Flies to the main location only when no saved center exists and a main location is
            // set; with a saved center, markers are drawn without moving the camera.
            updateLocationsVisibility(getMapState().getCenterMap() == null && locationInfo != null);

            getUserMapPositionUpdater().setBindMapToUserLocation(getMapState().isBindUser());

            // At this point mMap is set, so the getter builds the updater on the ready map.
            LocationPublisher.getInstance().addLocationSubscriber(getUserMapPositionUpdater());
        } else {
            // onMapReady checks this flag and calls initMapInfo again once the map exists.
            initMapFlag = true;
        }
    }

    @Override
    public void deInitMapInfo() {
        initMapFlag = false;
        removeLocationMarker();
        hideMarkers();
        // The field, not the getter: before the map is ready the getter would make an updater
        // without a map and keep it.
        LocationPublisher.getInstance().removeLocationSubscriber(userMapPositionUpdater);
    }

    @Override
    public void navigateToPoint(LatLongVO latLongVO) {
        if (mMap != null) {
            // Tilt and bearing are taken from the current camera; the move animates over 2000 ms
            // with no completion callback.
            CameraPosition position = new CameraPosition(new LatLng(latLongVO.getLatitude(), latLongVO.getLongitude()), MAX_ZOOM_FRACTION * mMap.getMaxZoomLevel(), mMap.getCameraPosition().tilt, mMap.getCameraPosition().bearing);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 2000, null);
        }
    }

    @Override
    public void destroy() {
        // The temporary marker is cleared and the listener notified before the map is torn down.
        removeNewLocationMarker();
        if (mapFragment != null) {
            try {
                fragment.getFragmentManager().beginTransaction().remove(mapFragment).commit();
                // mMap is still set here, so the camera center and zoom are written into the
                // shared state for initMapInfo to restore later.
                updateCameraState();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // After this, every method guarded by mMap does nothing.
        mMap = null;
        fragment = null;
        mapFragment = null;
        userMapPositionUpdater = null;
    }

    @Override
    public void navigateToUser() {
        if (mMap != null) {
            getUserMapPositionUpdater().navigateToUser(MAX_ZOOM_FRACTION * mMap.getMaxZoomLevel());
        }
    }

    @Override
    public void setBindUser(boolean userState) {
        // Before the map is ready, the bind request is dropped and the shared state keeps its old
        // value.
        if (mMap != null) {
            getMapState().setBindUser(userState);
            getUserMapPositionUpdater().setBindMapToUserLocation(getMapState().isBindUser());
        }

    }

    @Override
    public boolean isSupportViewMode(MapManager.MapViewMode viewMode) {
        // A null viewMode throws NullPointerException at this enum switch.
        switch (viewMode) {
            case TRAFFIC:
            case TOPOGRAPHIC:
            case SATELLITE:
                return true;
        }
        return false;
    }

    @Override
    protected void updateLocationsVisibility(boolean navigate) {
        if (mMap != null) {
            if (locationInfo != null) {
                addLocationMarker(navigate);
            } else {
                getUserMapPositionUpdater().setNavigateToUserWhenInitialized(navigate);
            }
            if (getMapState().isAllSelected()) {
                showMarkers(allLocations);
            } else {
                hideMarkers();
            }
        }
    }

    private void setUpMap() {
        mapFragment = MapFragment.newInstance();
        try {
            // An exception from the commit, such as one thrown after the host's state is saved, is
            // printed and swallowed, and the async map request below still runs.
            fragment.getFragmentManager().beginTransaction()
                    .add(R.id.mapsContainer, mapFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback runs later, after the constructor returns.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mMap = map;
                if (mMap != null) {
                    tempMarkerOptions = new MarkerOptions();
                    tempMarkerOptions.draggable(false);
                    mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            // Removing the previous temporary marker keeps one picked point on the
                            // map.
                            if (tempMarker != null) {
                                tempMarker.remove();
                            }
                            tempMarkerOptions.position(latLng);
                            tempMarker = mMap.addMarker(tempMarkerOptions);

                            LocationInfo locationInfo = new LocationInfo();
                            // Coordinates reach the listener as decimal strings, for example 55.75
                            // becomes "55.75".
                            locationInfo.setLatitude(Double.toString(latLng.latitude));
                            locationInfo.setLongitude(Double.toString(latLng.longitude));
                            listener.onLocationChange(locationInfo);
                        }
                    });
                    mMap.getUiSettings().setAllGesturesEnabled(true);

                    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {

                            // Clicks on the temporary marker, or on any marker not in mapping,
                            // resolve to null and are ignored.
                            LocationInfo location = getLocationByMarkerId(marker.getId());
                            if (location != null) {
                                listener.onLocationTap(location);
                            }
                        }
                    });

                    if (initMapFlag) {
                        initMapInfo();
                    }
                }
            }
        });
        // Runs right away, before the map is ready, so the listener starts with no picked point.
        listener.onLocationChange(null);
    }


    private void addLocationMarker(boolean navigate) {
        if (mMap != null) {
            // Callers reach this only when locationInfo is non-null.
            LatLongVO latLongVO = new LatLongVO(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());
            mainLocationMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(latLongVO.getLatitude(), latLongVO.getLongitude()))
                    .title(fragment.getString(R.string.dialogLocationInfoHeader))
                    .snippet(generateSnippet(locationInfo))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag)));

            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(latLongVO.getLatitude(), latLongVO.getLongitude()))
                    .radius(locationInfo.getAccuracy() == null ? 0.0d : locationInfo.getAccuracy().floatValue())
                    .fillColor(accuracyFillColor)
                    .strokeColor(accuracyStrokeColor)
                    .strokeWidth(2);

            mainLocationCircle = mMap.addCircle(circleOptions);

            if (navigate) {
                navigateToPoint(latLongVO);
            }
        }
    }

    private void removeLocationMarker() {
        if (mainLocationMarker != null) {
            mainLocationMarker.remove();
            mainLocationMarker = null;
        }
        if (mainLocationCircle != null) {
            mainLocationCircle.remove();
            mainLocationCircle = null;

        }
    }

    private void showMarkers(Collection<LocationInfo> allLocations) {
        // Clearing first means repeated calls replace the markers instead of stacking them.
        hideMarkers();
        if (allLocations != null && mMap != null) {
            markers = new ArrayList<>();
            circles = new ArrayList<>();
            mapping = new HashMap<>();
            for (LocationInfo location : allLocations) {
                LatLng latLng = new LatLng(location.getLatitudeNumValue(), location.getLongitudeNumValue());
                Marker marker = mMap.addMarker(new MarkerOptions().position(latLng)
                        .title(fragment.getString(R.string.dialogLocationInfoHeader))
                        .snippet(generateSnippet(location))
                        .icon(BitmapDescriptorFactory.defaultMarker(30.0f)));
                markers.add(marker);
                mapping.put(marker.getId(), location);

                CircleOptions circleOptions = new CircleOptions()
                        .center(latLng)
                        .radius(location.getAccuracy() == null ? 0.0d : location.getAccuracy().floatValue())
                        .fillColor(accuracyFillColor)
                        .strokeColor(accuracyStrokeColor)
                        .strokeWidth(2);

                Circle circle = mMap.addCircle(circleOptions);
                circles.add(circle);
            }

        }
    }

    private void hideMarkers() {
        // markers and mapping are reset together, and circles separately, since each list is
        // null-checked on its own.
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers = null;
            mapping = null;
        }
        if (circles != null) {
            for (Circle circle : circles) {
                circle.remove();
            }
            circles = null;
        }
    }

    @Nullable
    private LocationInfo getLocationByMarkerId(String markerId) {
        // The main marker is checked first, so its id resolves to locationInfo before mapping is
        // consulted.
        if (mainLocationMarker != null && markerId.equals(mainLocationMarker.getId())) {
            return locationInfo;
        } else if (mapping != null && mapping.containsKey(markerId)) {
            return mapping.get(markerId);
        }
        return null;
    }

    private void updateCameraState() {
        if (mMap != null) {
            SharedMapStateVO mapStateVO = getMapState();

            mapStateVO.setCenterMap(new GeoPoint(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude));
            mapStateVO.setCurrentZoom(mMap.getCameraPosition().zoom);
        }
    }

    /**
     * The first call fixes which map the updater draws on; every caller here checks mMap for null
     * first, so it is built with a ready map.
     */
    private UserMapPositionUpdater getUserMapPositionUpdater() {
        if (userMapPositionUpdater == null) {
            userMapPositionUpdater = new UserMapPositionUpdater(fragment.getActivity(), mMap);
        }
        return userMapPositionUpdater;
    }
}
