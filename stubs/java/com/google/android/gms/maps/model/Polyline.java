// Stand-in for Google Maps (play-services-maps, not served here): only the members the app calls.
package com.google.android.gms.maps.model;

import stubs.maps.PolylineShape;

public final class Polyline extends PolylineShape<LatLng> {
    public Polyline(PolylineOptions options) {
        super(options);
    }
}
