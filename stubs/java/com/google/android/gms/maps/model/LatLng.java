// Stand-in for Google Maps (play-services-maps, not served here): only the members the app calls.
package com.google.android.gms.maps.model;

import stubs.maps.GeoPoint;

public final class LatLng extends GeoPoint {
    public LatLng(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
