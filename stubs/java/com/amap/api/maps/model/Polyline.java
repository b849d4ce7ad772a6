// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
package com.amap.api.maps.model;

import stubs.maps.PolylineShape;

public final class Polyline extends PolylineShape<LatLng> {
    public Polyline(PolylineOptions options) {
        super(options);
    }

    public void setOptions(PolylineOptions options) {
        set(options);
    }
}
