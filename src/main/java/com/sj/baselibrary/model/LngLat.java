/*
 * An immutable coordinate pair. The constructor takes longitude first, so swapped arguments
 * silently swap the axes.
 */
package com.sj.baselibrary.model;

/**
 * A WGS-84 point; longitude comes first, then latitude.
 */
public class LngLat {
    private final double longitude;
    private final double latitude;

    public LngLat(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
