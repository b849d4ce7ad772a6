// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
package com.amap.api.maps.model;

import stubs.maps.GeoPoint;

public final class LatLng extends GeoPoint {
    public LatLng(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
