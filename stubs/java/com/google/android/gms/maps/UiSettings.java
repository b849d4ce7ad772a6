// Stand-in for Google Maps (play-services-maps, not served here): only the members the app calls.
// The settings are kept; with no renderer they change nothing else.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean allGestures = true, compass = true, indoorLevelPicker = true, mapToolbar = true,
            myLocationButton = true, rotateGestures = true, scrollGestures = true, tiltGestures = true, zoomControls;

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPicker = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
