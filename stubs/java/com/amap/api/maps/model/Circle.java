// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
package com.amap.api.maps.model;

public final class Circle extends Overlay {
    private LatLng center;
    private double radius;
    public final int fillColor;
    public final int strokeColor;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    /** In metres. */
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /** Great-circle distance from the centre, on a sphere of the WGS-84 equatorial radius. */
    public boolean contains(LatLng p) {
        double f1 = Math.toRadians(center.latitude), f2 = Math.toRadians(p.latitude);
        double df = f2 - f1, dl = Math.toRadians(p.longitude - center.longitude);
        double h = Math.pow(Math.sin(df / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(h)) <= radius;
    }
}
