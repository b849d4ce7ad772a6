/*
 * Hosts one of two map engines, AMap or Google Maps, inside a FrameLayout and draws on it the
 * user's position, a drone marker, a heading marker and flight routes. initMap picks the engine
 * once, from the last known fix and a map data check. Every public drawing method then branches on
 * useAmap: on the AMap side coordinates go through GeoTransform before they reach LatLng, while
 * the Google side uses them as given. initMap must run first; it creates the map view, sets
 * mapLoaded 1500 ms after the engine reports ready, and registers for GPS updates, which reach
 * setMyLocation through onLocationChanged. The host must forward onResume, onPause and onDestroy;
 * onDestroy also stops location updates.
 */
package com.sj.baselibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.sj.baselibrary.model.LngLat;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LocationHelper;
import app.res.DrawableRes;
import app.drone.util.GeoTransform;
import app.drone.util.MapDataChecker;

import java.util.ArrayList;
import java.util.List;

public class Custom2MapView extends FrameLayout implements LocationListener {
    private AMap aMap;
    /**
     * Drone position on AMap, created on the first accepted updateDroneMarker call; its title
     * holds the text built in updateDroneInfo.
     */
    private Marker droneMarker;

    /**
     * Moved by updateLocationHeading; it uses the drone icon but is a separate marker from
     * droneMarker.
     */
    private Marker headingMarker;
    /**
     * User position on AMap, created by the first setMyLocation call; moveCameraToLocation does
     * nothing while it is null.
     */
    private Marker locationMarker;

    private boolean initialized = false;
    private LocationHelper locationHelper;
    /**
     * Latest user fix, seeded in initMap from the last known location; while it is null the
     * distance text reads 0.
     */
    private Location lastLocation;
    private OnMapReadyListener mapReadyListener;
    private TextureMapView mapView;
    /**
     * Set only by the delayed ready runnable; updateLocationHeading, updateDroneMarker and
     * setOrientation return early until it is true.
     */
    private boolean mapLoaded;

    /**
     * Decided once in initMap and used by every branch below; it holds true until then.
     */
    private boolean useAmap = true;
    private boolean started = false;
    private com.google.android.gms.maps.GoogleMap googleMap;

    private com.google.android.gms.maps.MapView googleMapView;

    private List<LngLat> lngLatList = new ArrayList<>();
    private com.google.android.gms.maps.model.Marker googleLocationMarker;

    private com.google.android.gms.maps.model.Marker googleHeadingMarker;

    private com.google.android.gms.maps.model.Marker googleDroneMarker;
    private List<com.google.android.gms.maps.model.Marker> googleMarkers = new ArrayList<>();

    /**
     * Last drone heading given to updateDroneMarker, added to the camera bearing again when
     * rotateCamera turns the map.
     */
    private int headingOffset;
    /**
     * Orientation that last turned the camera; setOrientation compares each new value against it.
     */
    private int lastOrientation;

    public Custom2MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the drone marker title from its position and its distance to lastLocation. On AMap
     * the stored position goes through gcj02ToWgs84 before it is printed and measured; the Google
     * position is used as stored. It runs after every drone update and every user fix, so the
     * distance follows both.
     */
    private void updateDroneInfo() {
        if (useAmap) {
            if (droneMarker != null) {
                double[] result = GeoTransform.gcj02ToWgs84(droneMarker.getPosition().longitude, droneMarker.getPosition().latitude);
                // With no user fix yet the distance part is the literal 0 and distance is not
                // called.
                String text = String.format("无人机最后的飞行位置：\n经度:%s，纬度:%s\n距你当前位置%sm", result[0], result[1],
                    lastLocation == null ? "0" : LocationHelper.distance(result[0], result[1], lastLocation.getLongitude(),
                            lastLocation.getLatitude()));
                droneMarker.setTitle(text);
            }
        } else {
            if (googleDroneMarker != null) {
                String text = String.format("无人机最后的飞行位置：经度:%s，纬度:%s 距你当前位置%sm",
                        googleDroneMarker.getPosition().longitude, googleDroneMarker.getPosition().latitude, lastLocation == null ? "0" :
                                LocationHelper.distance(googleDroneMarker.getPosition().longitude, googleDroneMarker.getPosition().latitude,
                                        lastLocation.getLongitude(), lastLocation.getLatitude()));
                googleDroneMarker.setTitle(text);
            }
        }
    }

    /**
     * With a last known fix, AMap is used when MapDataChecker reports map data for that point;
     * without one, AppUtils.preferAmap decides. Only the chosen engine's view is created and
     * added, so the other engine's fields stay null. Each call adds another map view, so call it
     * once.
     */
    @SuppressLint("MissingPermission")
    public void initMap(Context context) {
        locationHelper = new LocationHelper(context);
        lastLocation = locationHelper.getLastKnownLocation();
        if (lastLocation != null) {
            useAmap = MapDataChecker.isMapDataAvailable(context, lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            useAmap = AppUtils.preferAmap();
        }
        if (useAmap) {
            mapView = new TextureMapView(context);
            addView(mapView);
            // Passing null gives the map no saved state to restore.
            mapView.onCreate(null);
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setTiltGesturesEnabled(false); // 禁止倾斜手势
            uiSettings.setRotateGesturesEnabled(false); // 禁止旋转手势
            uiSettings.setZoomControlsEnabled(false); // 隐藏缩放控件
            uiSettings.setScaleControlsEnabled(true); // 显示比例尺控件
            uiSettings.setLogoPosition(2); // 设置 Logo 位置
            uiSettings.setCompassEnabled(false);
            // The ready work runs 1500 ms after the load callback. Until then mapLoaded stays
            // false and marker updates are dropped. It draws the known fix and centers on it
            // before notifying the listener, so a listener sees the location marker whenever a fix
            // was known.
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // new Handler() binds to the looper of the thread that runs the load callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapLoaded = true;
                            if (lastLocation != null) {
                                setMyLocation(lastLocation);
                                moveCameraToLocation();
                            }
                            if (mapReadyListener != null) {
                                mapReadyListener.onMapReady();
                            }
                        }
                    }, 1500);
                }
            });
        } else {
            googleMapView = new com.google.android.gms.maps.MapView(context);
            addView(googleMapView);
            googleMapView.onCreate(null);
            // The map arrives later through this callback, so googleMap is null until it runs.
            // setMyLocation skips the marker until then, and the ready runnable redraws from
            // lastLocation.
            googleMapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                @Override
                public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
                    Custom2MapView.this.googleMap = googleMap;
                    com.google.android.gms.maps.UiSettings settings = googleMap.getUiSettings();
                    settings.setTiltGesturesEnabled(false);
                    settings.setCompassEnabled(false);
                    settings.setAllGesturesEnabled(true);
                    settings.setMapToolbarEnabled(true);
                    settings.setRotateGesturesEnabled(true);
                    settings.setZoomControlsEnabled(true);
                    settings.setScrollGesturesEnabled(true);
                    settings.setMyLocationButtonEnabled(true);
                    settings.setIndoorLevelPickerEnabled(false);
                    // The built-in location layer is off because setMyLocation draws the user's
                    // position as its own marker.
                    Custom2MapView.this.googleMap.setMyLocationEnabled(false);
                    // Same 1500 ms delayed ready sequence as the AMap branch.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapLoaded = true;
                            if (lastLocation != null) {
                                setMyLocation(lastLocation);
                                moveCameraToLocation();
                            }
                            if (mapReadyListener != null) {
                                mapReadyListener.onMapReady();
                            }
                        }
                    }, 1500);
                }
            });
        }

        // GPS updates start before the map is ready; on AMap, aMap already exists, so an early fix
        // can add the location marker before the ready runnable runs.
        locationHelper.requestGpsUpdates(this);
        initialized = true;
    }

    /**
     * Centers on the user marker while keeping tilt and bearing, and zooms in to at least 19. For
     * example, zoom 15 becomes 19 and zoom 20 stays 20. Does nothing until the marker exists.
     */
    public void moveCameraToLocation() {
        if (useAmap) {
            if (locationMarker != null) {
                CameraPosition position = aMap.getCameraPosition();
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(locationMarker.getPosition(),
                        position.zoom > 19 ? position.zoom : 19, position.tilt, position.bearing));
                aMap.moveCamera(update);
            }
        } else {
            if (googleLocationMarker != null) {
                com.google.android.gms.maps.model.CameraPosition position = googleMap.getCameraPosition();
                com.google.android.gms.maps.CameraUpdate update = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(googleLocationMarker.getPosition(),
                        position.zoom > 19 ? position.zoom : 19, position.tilt, position.bearing));
                googleMap.moveCamera(update);
            }
        }
    }

    /**
     * Callers get the list object itself, so any change one caller makes is seen by the others.
     */
    public List<LngLat> getLngLatList() {
        return lngLatList;
    }

    /**
     * Same centering and zoom floor of 19 as moveCameraToLocation, but on the drone marker.
     */
    public void moveCameraToDrone() {
        if (useAmap) {
            if (droneMarker != null) {
                CameraPosition position = aMap.getCameraPosition();
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(droneMarker.getPosition(),
                        position.zoom > 19 ? position.zoom : 19, position.tilt, position.bearing));
                aMap.moveCamera(update);
            }
        } else {
            if (googleDroneMarker != null) {
                com.google.android.gms.maps.model.CameraPosition position = googleMap.getCameraPosition();
                com.google.android.gms.maps.CameraUpdate update = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(googleDroneMarker.getPosition(),
                        position.zoom > 19 ? position.zoom : 19, position.tilt, position.bearing));
                googleMap.moveCamera(update);
            }
        }
    }

    /**
     * Destroys whichever map view was created and removes this view as a location listener, so GPS
     * callbacks stop reaching it.
     */
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (googleMapView != null) {
            googleMapView.onDestroy();
        }
        if (locationHelper != null) {
            locationHelper.removeLocationListener(this);
        }
    }

    /**
     * Only the engine view that initMap created receives the call; the same holds for onResume.
     */
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        if (googleMapView != null) {
            googleMapView.onPause();
        }
    }

    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        if (googleMapView != null) {
            googleMapView.onResume();
        }
    }

    /**
     * Turns the map to an absolute bearing, keeping target, zoom and tilt. It then sets the drone
     * marker to the new bearing plus headingOffset. For example, bearing 350 with offset 30 gives
     * 380 % 360 = 20.
     */
    public void rotateCamera(float bearing) {
        if (useAmap) {
            CameraPosition position = aMap.getCameraPosition();
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(position.target, position.zoom,
                    position.tilt, bearing));
            aMap.moveCamera(update);
            if (droneMarker != null) {
                droneMarker.setRotateAngle((aMap.getCameraPosition().bearing + headingOffset) % 360);
            }
        } else {
            com.google.android.gms.maps.model.CameraPosition position = googleMap.getCameraPosition();
            com.google.android.gms.maps.CameraUpdate update = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(position.target,
                    position.zoom, position.tilt, bearing));
            googleMap.moveCamera(update);
            if (googleDroneMarker != null) {
                googleDroneMarker.setRotation((googleMap.getCameraPosition().bearing + headingOffset) % 360);
            }
        }
    }

    /**
     * Places the heading marker on the first call after the map is ready and moves it on later
     * calls, so only one heading marker exists. Its angle is the camera bearing plus heading,
     * modulo 360.
     */
    public void updateLocationHeading(double longitude, double latitude, float heading) {
        if (!mapLoaded) {
            return;
        }
        if (useAmap) {
            double[] result = GeoTransform.wgs84ToGcj02(longitude, latitude);
            // The converted pair comes back longitude first, so result[1] is the latitude that
            // LatLng takes first.
            LatLng latLng = new LatLng(result[1], result[0]);
            if (headingMarker == null) {
                headingMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(DrawableRes.ic_drone_marker)));
            } else {
                headingMarker.setPosition(latLng);
            }
            headingMarker.setRotateAngle((aMap.getCameraPosition().bearing + heading) % 360);
        } else {
            // The Google side takes the raw coordinates with no conversion.
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
            if (googleHeadingMarker == null) {
                googleHeadingMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableRes.ic_drone_marker)));
            } else {
                googleHeadingMarker.setPosition(latLng);
            }
            googleHeadingMarker.setRotation((googleMap.getCameraPosition().bearing + heading) % 360);
        }
    }

    /**
     * Same create-or-move logic as updateLocationHeading, applied to the drone marker. It also
     * keeps heading in headingOffset for rotateCamera and refreshes the title through
     * updateDroneInfo. For example, bearing 90 with heading 300 gives 390 % 360 = 30.
     */
    public void updateDroneMarker(double longitude, double latitude, int heading) {
        if (!mapLoaded) {
            return;
        }
        headingOffset = heading;
        if (useAmap) {
            double[] result = GeoTransform.wgs84ToGcj02(longitude, latitude);
            LatLng latLng = new LatLng(result[1], result[0]);
            if (droneMarker == null) {
                droneMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(DrawableRes.ic_drone_marker)));
            } else {
                droneMarker.setPosition(latLng);
            }
            droneMarker.setRotateAngle((aMap.getCameraPosition().bearing + heading) % 360);
        } else {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
            if (googleDroneMarker == null) {
                googleDroneMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableRes.ic_drone_marker)));
            } else {
                googleDroneMarker.setPosition(latLng);
            }
            googleDroneMarker.setRotation((googleMap.getCameraPosition().bearing + heading) % 360);
        }
        updateDroneInfo();
    }

    /**
     * Each call adds a new polyline; earlier routes and their markers stay on the map. An empty
     * list returns at once. The camera centers on the first point at the current zoom and tilt,
     * with bearing reset to 0. Start and end markers are added only for more than 3 points, so a
     * 3-point route shows just the line.
     */
    public void drawRoute(List<LngLat> locations) {
        if (locations.isEmpty()) {
            return;
        }
        if (useAmap) {
            PolylineOptions polylineOptions = new PolylineOptions().width(20);
            List<LatLng> routePoints = new ArrayList<>();
            for (LngLat location : locations) {
                double[] result = GeoTransform.wgs84ToGcj02(location.getLongitude(), location.getLatitude());
                routePoints.add(new LatLng(result[1], result[0]));
            }
            polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(DrawableRes.route_texture));
            polylineOptions.addAll(routePoints);
            Polyline polyline = aMap.addPolyline(polylineOptions);
            CameraPosition position = aMap.getCameraPosition();
            // The start point is read back from the polyline, so on AMap it is the converted first
            // point.
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(polyline.getPoints().get(0),
                    position.zoom, position.tilt, 0));
            aMap.moveCamera(update);
            // 添加起点和终点 Marker
            if (locations.size() > 3) {
                MarkerOptions startOptions = new MarkerOptions();
                startOptions.position(polyline.getPoints().get(0))
                        .icon(BitmapDescriptorFactory.fromResource(DrawableRes.ic_route_start));
                aMap.addMarker(startOptions);
                MarkerOptions endOptions = new MarkerOptions();
                endOptions.position(polyline.getPoints().get(polyline.getPoints().size() - 1))
                        .icon(BitmapDescriptorFactory.fromResource(DrawableRes.ic_route_end));
                aMap.addMarker(endOptions);
            }
        } else {
            // The Google line is 10 wide with a flat color; the AMap line above is 20 wide with a
            // texture.
            com.google.android.gms.maps.model.PolylineOptions googlePolylineOptions = new com.google.android.gms.maps.model.PolylineOptions().width(10);
            List<com.google.android.gms.maps.model.LatLng> routePoints = new ArrayList<>();
            for (LngLat location : locations) {
                routePoints.add(new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude()));
            }
            googlePolylineOptions.color(Color.parseColor("#3875FA"));
            googlePolylineOptions.addAll(routePoints);
            com.google.android.gms.maps.model.Polyline polyline = googleMap.addPolyline(googlePolylineOptions);
            com.google.android.gms.maps.model.CameraPosition position = googleMap.getCameraPosition();
            com.google.android.gms.maps.CameraUpdate update = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(polyline.getPoints().get(0),
                    position.zoom, position.tilt, 0));
            googleMap.moveCamera(update);
            // 添加起点和终点 Marker
            if (locations.size() > 3) {
                com.google.android.gms.maps.model.MarkerOptions startOptions = new com.google.android.gms.maps.model.MarkerOptions();
                startOptions.position(polyline.getPoints().get(0));
                startOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableRes.ic_route_start));
                googleMap.addMarker(startOptions);
                com.google.android.gms.maps.model.MarkerOptions endOptions = new com.google.android.gms.maps.model.MarkerOptions();
                endOptions.position(polyline.getPoints().get(polyline.getPoints().size() - 1));
                endOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableRes.ic_route_end));
                googleMap.addMarker(endOptions);
            }
        }
    }

    /**
     * Each GPS fix goes to setMyLocation, which moves the user marker and refreshes the drone
     * distance text; the camera does not follow.
     */
    @Override
    public void onLocationChanged(Location location) {
        setMyLocation(location);
    }

    /**
     * Status and provider changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * 0 selects normal and 1 satellite; 2 selects AMap's night style or Google's terrain style;
     * any other value changes nothing. Each engine is null-checked, so the call has no effect on a
     * map that does not exist yet.
     */
    public void setMapType(int type) {
        switch (type) {
            case 0:
                if (aMap != null) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                }
                if (googleMap != null) {
                    googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case 1:
                if (aMap != null) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                }
                if (googleMap != null) {
                    googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            case 2:
                if (aMap != null) {
                    aMap.setMapType(AMap.MAP_TYPE_NIGHT);
                }
                if (googleMap != null) {
                    googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN);
                }
                break;
        }

    }

    /**
     * Keeps the fix as lastLocation for the distance text and the first camera move. The marker is
     * created on the first call and moved afterwards. Before the Google map is ready only the fix is
     * kept; the ready callback draws it.
     */
    public void setMyLocation(Location location) {
        lastLocation = location;
        if (useAmap) {
            double[] result = GeoTransform.wgs84ToGcj02(location.getLongitude(), location.getLatitude());
            LatLng latLng = new LatLng(result[1], result[0]);
            if (locationMarker == null) {
                locationMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(DrawableRes.ic_my_location)));
            } else {
                locationMarker.setPosition(latLng);
            }
        } else if (googleMap != null) {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            if (googleLocationMarker == null) {
                googleLocationMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableRes.ic_my_location)));
            } else {
                googleLocationMarker.setPosition(latLng);
            }
        }
        // The drone title's distance is refreshed every time the user's position changes.
        updateDroneInfo();
    }

    /**
     * The listener is read only when the delayed ready runnable fires, so it must be set before
     * that to be notified.
     */
    public void setOnMapReadyListener(OnMapReadyListener listener) {
        this.mapReadyListener = listener;
    }

    /**
     * Turns the camera only when the map is ready and the value differs from the last applied one
     * by more than 2. With 100 applied, 102 is ignored and 103 turns the map. Skipped values are
     * not stored, so slow drift still triggers a turn once it passes 2.
     */
    public void setOrientation(int orientation) {
        if (mapLoaded && Math.abs(orientation - lastOrientation) > 2) {
            rotateCamera(orientation);
            lastOrientation = orientation;
        }
    }

    /**
     * Called from the delayed ready runnable, after the initial location marker and camera move.
     */
    public interface OnMapReadyListener {
        void onMapReady();
    }
}
