// Stand-in for Google Maps (play-services-maps, not served here): only the members the app calls.
package com.google.android.gms.maps.model;

import stubs.maps.MarkerShape;

public final class Marker extends MarkerShape<LatLng> {
    public Marker(MarkerOptions options) {
        super(options);
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
