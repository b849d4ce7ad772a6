// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
package com.amap.api.maps.model;

import stubs.maps.MarkerShape;

public final class Marker extends MarkerShape<LatLng> {
    public Marker(MarkerOptions options) {
        super(options);
    }

    public float getRotateAngle() {
        return rotation;
    }

    public void setRotateAngle(float angle) {
        rotation = angle;
    }
}
