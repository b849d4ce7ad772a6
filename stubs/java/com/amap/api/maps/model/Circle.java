// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
package com.amap.api.maps.model;

import stubs.maps.CircleShape;

public final class Circle extends CircleShape<LatLng> {
    public Circle(CircleOptions options) {
        super(options);
    }

    /** Great-circle distance from the centre, on a sphere of the WGS-84 equatorial radius. */
    public boolean contains(LatLng p) {
        LatLng center = getCenter();
        double f1 = Math.toRadians(center.latitude), f2 = Math.toRadians(p.latitude);
        double df = f2 - f1, dl = Math.toRadians(p.longitude - center.longitude);
        double h = Math.pow(Math.sin(df / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(h)) <= getRadius();
    }
}
