// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
// The settings are kept; with no renderer they change nothing else.
package com.amap.api.maps;

public final class UiSettings {
    /**
     * These are public fields here, whereas the SDK's UiSettings reads them back through
     * is…Enabled getters.
     */
    public boolean tiltGestures = true, rotateGestures = true, zoomControls = true, scaleControls, compass;
    public int logoPosition;

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
