// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
package com.amap.api.maps;

import android.content.Context;

public class CoordinateConverter {
    public CoordinateConverter(Context context) {
    }

    /**
     * Whether the map covers the point with its own data: the mainland-China box (latitude 0.8293 to
     * 55.8271, longitude 72.004 to 137.8347) that the GCJ-02 offset also applies to.
     */
    public boolean isAMapDataAvailable(double latitude, double longitude) {
        return latitude >= 0.8293 && latitude <= 55.8271 && longitude >= 72.004 && longitude <= 137.8347;
    }
}
