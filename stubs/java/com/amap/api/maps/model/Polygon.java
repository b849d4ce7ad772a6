// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
package com.amap.api.maps.model;

import java.util.List;

import stubs.maps.PolygonShape;

public final class Polygon extends PolygonShape<LatLng> {
    public Polygon(PolygonOptions options) {
        super(options);
    }

    /** Even-odd ray test in the latitude/longitude plane. */
    public boolean contains(LatLng p) {
        List<LatLng> points = getPoints();
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i), b = points.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
