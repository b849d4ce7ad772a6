// Stand-in for Google Maps (play-services-maps, not served here): only the members the app calls.
// It records what is drawn (overlays), the camera and the map type (stubs.maps.MapState); a tap on the
// MapView stand-in reaches the click listener with the point under it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import stubs.maps.MapState;

public final class GoogleMap extends MapState<LatLng, CameraPosition> {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;
    private OnMapClickListener clickListener;

    GoogleMap() {
        super(new CameraPosition(new LatLng(0, 0), 2, 0, 0), 2, 21);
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

    public void setMinZoomPreference(float zoom) {
        setMinZoom(zoom);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Only stores the flag: unlike Google Maps, which throws SecurityException when no location
     * permission is granted and then draws the location layer, this needs no permission and draws
     * nothing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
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
