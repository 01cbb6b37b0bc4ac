// Stand-in for Google Maps (no map renderer here): keeps the map's control settings.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Only stored; unlike Google Maps, setting these changes no map controls.
     */
    private boolean compass, myLocationButton, rotateGestures, zoomControls, zoomGestures;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
