// Stand-in for Google Maps (play-services-maps, not served here): only the members the app calls.
package com.google.android.gms.maps.model;

import stubs.maps.PolygonShape;

public final class Polygon extends PolygonShape<LatLng> {
    public Polygon(PolygonOptions options) {
        super(options);
    }
}
