// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
// It records what is drawn (overlays), the camera and the map type (stubs.maps.MapState); a tap on the
// TextureMapView stand-in reaches the click listener with the point under it.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import stubs.maps.MapState;

public final class AMap extends MapState<LatLng, CameraPosition> {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_NIGHT = 3;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final UiSettings uiSettings = new UiSettings();
    private OnMapClickListener clickListener;

    AMap() {
        super(new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0), 3, 20);
    }

    @Override
    protected CameraPosition camera(LatLng target, float zoom, float tilt, float bearing) {
        return new CameraPosition(target, zoom, tilt, bearing);
    }

    @Override
    protected void tap(double latitude, double longitude) {
        if (clickListener != null) {
            clickListener.onMapClick(new LatLng(latitude, longitude));
        }
    }

    public void moveCamera(CameraUpdate update) {
        move(update.position);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMinZoomLevel(float zoom) {
        setMinZoom(zoom);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** With nothing to fetch, the map has loaded as soon as the main thread gets to it. */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoaded();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options));
    }
}
