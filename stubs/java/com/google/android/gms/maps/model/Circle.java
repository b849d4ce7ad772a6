// Stand-in for Google Maps (play-services-maps, not served here): only the members the app calls.
package com.google.android.gms.maps.model;

import stubs.maps.CircleShape;

public final class Circle extends CircleShape<LatLng> {
    public Circle(CircleOptions options) {
        super(options);
    }
}
