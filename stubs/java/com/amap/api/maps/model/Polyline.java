// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    private PolylineOptions options;

    public Polyline(PolylineOptions options) {
        setOptions(options);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }

    public void setPoints(List<LatLng> points) {
        options.points.clear();
        options.points.addAll(points);
    }

    public void setOptions(PolylineOptions options) {
        this.options = new PolylineOptions().addAll(options.points).width(options.width).color(options.color);
        this.options.texture = options.texture;
    }

    public float getWidth() {
        return options.width;
    }

    public int getColor() {
        return options.color;
    }
}
