// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
// Drawing and taps: stubs.maps.MapSurface (the night map's ground is dark blue).
package com.amap.api.maps;

import android.content.Context;

import stubs.maps.MapSurface;

public class TextureMapView extends MapSurface<AMap> {
    public TextureMapView(Context context) {
        super(context, new AMap(), 0xff2a3040);
    }

    public AMap getMap() {
        return map;
    }
}
