// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
package com.amap.api.maps.model;

import stubs.maps.Icon;

/** An icon, kept as the drawable resource it comes from. */
public final class BitmapDescriptor extends Icon {
    BitmapDescriptor(int resourceId) {
        super(resourceId);
    }
}
