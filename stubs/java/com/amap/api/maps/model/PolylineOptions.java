// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
package com.amap.api.maps.model;

import stubs.maps.PolylineSpec;

public final class PolylineOptions extends PolylineSpec<LatLng, PolylineOptions> {
    BitmapDescriptor texture;

    /**
     * Returns nothing here, unlike AMap's setCustomTexture, which returns the options for
     * chaining.
     */
    public void setCustomTexture(BitmapDescriptor texture) {
        this.texture = texture;
    }
}
