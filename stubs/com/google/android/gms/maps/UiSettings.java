// Stand-in for Google Maps' UiSettings: which of the map's own controls show.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;
    boolean myLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.changed();
    }

    // The stand-in draws no zoom controls
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
