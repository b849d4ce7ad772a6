// Stand-in for Google Maps (play-services-maps, not served here): only the members the app calls.
package com.google.android.gms.maps.model;

import stubs.maps.Camera;

public final class CameraPosition extends Camera<LatLng> {
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        super(target, zoom, tilt, bearing);
    }
}
