// Stand-in for Google Maps' GoogleMap (no served version has SupportMapFragment.getMap(), and a map
// renderer is not rebuilt). It keeps its markers, listeners and camera for real and has no location
// fix: getMyLocation() is always null. SupportMapFragment's view shows it and turns taps into clicks.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings(this);
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    boolean myLocationEnabled;
    OnMapClickListener onMapClickListener;
    OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    OnInfoWindowClickListener onInfoWindowClickListener;
    Runnable onChange;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        changed();
        return marker;
    }

    public void clear() {
        markers.clear();
        changed();
    }

    public Location getMyLocation() {
        return null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Any zoom is kept as given; the library clamps it to the map's minimum and maximum zoom
     * levels.
     */
    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        changed();
    }

    /**
     * Checks no location permission, unlike the library, which throws SecurityException without
     * it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    boolean isMyLocationButtonShown() {
        return myLocationEnabled && uiSettings.myLocationButtonEnabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    void changed() {
        if (onChange != null) onChange.run();
    }
}
