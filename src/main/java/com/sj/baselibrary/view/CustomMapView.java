/*
 * A flight map widget that shows either an AMap or a Google map, chosen once in init, and draws
 * over it the phone's position with a radius circle, the drone, a target point, a route of up to
 * 16 tapped waypoints and no-fly zones. Positions come in as WGS-84 longitude and latitude. The
 * AMap branch converts each one to GCJ-02 before drawing and converts taps back, while the Google
 * branch uses them unchanged. Each overlay has a field per map library, and only the one for the
 * active map gets filled. The host must call init first and forward lifecycle calls; drone, target
 * and orientation updates are ignored until mapReady turns true 1.5 s after the map exists. Each
 * drone update also runs a throttled no-fly check that posts its result on EventBus.
 */
package com.sj.baselibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ZoneSetting;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.remote.model.FeaturesBean;
import com.sj.baselibrary.remote.model.GeometryBean;
import com.sj.baselibrary.remote.model.PropertiesBean;
import com.valdelix.baselibrary.utils.DeviceUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LocationHelper;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import app.drone.util.FlyPreferences;
import app.drone.util.GeoTransform;
import app.drone.util.MapDataChecker;
import app.res.DrawableIds;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also receives GPS fixes directly: init registers this view with its LocationHelper, and
 * onLocationChanged feeds each fix into setMyLocation.
 */
public class CustomMapView extends FrameLayout implements LocationListener {

    /**
     * Set to true only as the last step of init, after the map, the inflated controls, the click
     * listeners and the GPS subscription are all in place.
     */
    private boolean initialized = false;
    /**
     * true = 高德地图
     * false = 谷歌地图
     */
    private boolean useAMap = true;
    /**
     * Created in init. It supplies the last known fix and the GPS updates, and onDestroyMap
     * unregisters this view from it.
     */
    private LocationHelper locationHelper;

    /**
     * Latest phone fix in WGS-84. It is seeded from the last known location in init and replaced
     * by every setMyLocation call. addRoutePoint measures the route-point distance limit from it,
     * and the ready callbacks use it to place the first marker.
     */
    private Location lastLocation;
    /**
     * Written by setFullScreen; nothing else in this class reads it.
     */
    private boolean fullScreenMode = false;

    /**
     * Recorded in onSizeChanged and used only to size the rounded clip rectangle in dispatchDraw.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Only one of the two map views is created, depending on useAMap. The lifecycle methods
     * null-check both so they work with either.
     */
    private TextureMapView textureMapView;
    private MapView googleMapView;
    /**
     * Assigned straight away in init on the AMap branch. googleMap is assigned only inside the
     * asynchronous ready callback, so it stays null for a while after init returns.
     */
    private AMap aMap;
    private GoogleMap googleMap;

    private CustomButton fullScreen;
    private CustomButton leftMenuButton;
    private CustomButton clearButton;
    private CustomButton undoButton;
    private CustomButton locateMyButton;
    private CustomButton locateDroneButton;
    private CustomButton sendPointButton;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private ImageView normalMapTypeView;
    private ImageView satelliteMapTypeView;
    private ImageView terrainMapTypeView;
    private CompassView compassView;

    /**
     * Route points in WGS-84, in tap order. Entry i pairs with routeMarkers[i] or
     * googleRouteMarkers[i], so adds and undos touch both lists together.
     */
    private List<LngLat> lngLatList = new ArrayList<>();
    /**
     * When true, dispatchDraw clips the map and every overlay control to a rounded rectangle.
     */
    private boolean roundClip = false;

    /**
     * Built lazily in dispatchDraw and set back to null whenever the size changes, so it is
     * rebuilt for the new bounds.
     */
    private Path clipPath;

    /**
     * Called once from the delayed ready runnable. It must be set before that runnable fires, or
     * the notice is not delivered.
     */
    private OnMapReadyListener mapReadyListener;
    /**
     * Gate for updateDronePosition, setTargetPoint and setOrientation. It turns true 1500 ms after
     * the map object exists; on the Google branch that is after googleMap is assigned, so calls
     * that pass the gate find a non-null map.
     */
    private boolean mapReady;

    /**
     * While false, updateDronePosition skips the drone-to-target line. setShowToFlyLine also
     * removes any line already drawn.
     */
    private boolean showTargetLine = true;


    /**
     * 当前是否是飞行规划模式
     */
    private boolean flyLineMode = false;

    /**
     * 当前是否正在执行路径点的任务
     */
    private boolean pointFlying = false;

    /**
     * One icon per route slot. addRoutePoint picks the icon by the current route size before
     * adding, so the first point gets routePoint1. The 16-point cap in addRoutePoint keeps the
     * index between 0 and 15.
     */
    private static final int[] markerIcons = {
            DrawableRes.routePoint1, DrawableRes.routePoint2, DrawableRes.routePoint3,
            DrawableRes.routePoint4, DrawableRes.routePoint5, DrawableRes.routePoint6,
            DrawableRes.routePoint7, DrawableRes.routePoint8, DrawableRes.routePoint9,
            DrawableRes.routePoint10, DrawableRes.routePoint11, DrawableRes.routePoint12,
            DrawableRes.routePoint13, DrawableRes.routePoint14, DrawableRes.routePoint15,
            DrawableRes.routePoint16
    };

    /**
     * 设置飞机和目标航点, 或者飞机到航点之间的距离限制. 单位: 米
     */
    public static int flyRadiusLimit = 300;
    /**
     * AMap overlays, created on first use and then moved in place. Positions held here are GCJ-02.
     */
    private Marker myLocationMarker;
    private Marker droneMarker;
    private Marker targetMarker;
    private Circle myLocationCircle;
    private Polyline targetPolyline;
    private Polyline routePolyline;

    /**
     * Markers for the AMap route, in the same order as lngLatList. undoRoutePoint and
     * addRoutePoint rebuild the route polyline from their positions.
     */
    private List<Marker> routeMarkers = new ArrayList<>();

    /**
     * Google counterparts of the AMap overlays above, in WGS-84. They are filled only when useAMap
     * is false.
     */
    private com.google.android.gms.maps.model.Marker googleMyLocationMarker;
    private com.google.android.gms.maps.model.Marker googleDroneMarker;
    private com.google.android.gms.maps.model.Marker googleTargetMarker;
    private com.google.android.gms.maps.model.Circle googleMyLocationCircle;
    private com.google.android.gms.maps.model.Polyline googleTargetPolyline;
    private com.google.android.gms.maps.model.Polyline googleRoutePolyline;

    private List<com.google.android.gms.maps.model.Marker> googleRouteMarkers = new ArrayList<>();
    /**
     * Last zone set passed to setNoFlyZoneData. It is kept so refreshNoFlyZones can redraw it
     * after the zone settings change.
     */
    private AAMapDataBean noFlyZoneData;
    /**
     * Drawn no-fly overlays. clearNoFlyZones removes them, and checkInNoFlyZone tests the polygons
     * and circles for containment; the lines take no part in that test.
     */
    private List<Polygon> noFlyPolygons = new ArrayList<>();
    private List<Circle> noFlyCircles = new ArrayList<>();
    private List<Polyline> noFlyLines = new ArrayList<>();

    /**
     * Google no-fly overlays. There is no Google list for line zones because drawLineZone draws on
     * AMap only.
     */
    private List<com.google.android.gms.maps.model.Polygon> googleNoFlyPolygons = new ArrayList<>();
    private List<com.google.android.gms.maps.model.Circle> googleNoFlyCircles = new ArrayList<>();

    /**
     * Neither constructor builds the map; the host must call init before using any other method,
     * since most fields are assigned there.
     */
    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Throttle flag for checkInNoFlyZone. A check clears it, and a timer sets it back 10 s later.
     */
    private boolean canNotify = true;

    /**
     * Lets the host tell whether init has already run, since the constructors do not build the
     * map.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Centres on the drone while keeping tilt and bearing and zooming in to at least 19. A camera
     * at zoom 15 moves to 19; one at 20 stays at 20. Nothing happens before the first drone update
     * has created the marker.
     */
    private void moveCameraToDrone() {
        if (useAMap) {
            if (droneMarker != null) {
                // The current camera supplies tilt, bearing and zoom, so only the target changes,
                // plus the zoom when it is below 19.
                CameraPosition position = aMap.getCameraPosition();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        droneMarker.getPosition(),
                        position.zoom > 19 ? position.zoom : 19,
                        position.tilt,
                        position.bearing
                ));
                aMap.moveCamera(cameraUpdate);
            }
        } else {
            // Same steps for Google, in WGS-84. googleDroneMarker exists only after a drone
            // update, which needs mapReady, so googleMap is already set here.
            if (googleDroneMarker != null) {
                com.google.android.gms.maps.model.CameraPosition position = googleMap.getCameraPosition();
                com.google.android.gms.maps.CameraUpdate googleUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(
                        googleDroneMarker.getPosition(),
                        position.zoom > 19 ? position.zoom : 19,
                        position.tilt,
                        position.bearing
                ));
                googleMap.moveCamera(googleUpdate);
            }
        }
    }

    /**
     * Centres on the phone marker with the same zoom rule as moveCameraToDrone: at least 19, with
     * tilt and bearing kept. It does nothing until a fix has created the marker. The locate
     * button, the AMap loaded listener and both ready runnables call it.
     */
    public void moveCameraToMyLocation() {
        if (useAMap) {
            if (myLocationMarker != null) {
                CameraPosition position = aMap.getCameraPosition();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        myLocationMarker.getPosition(),
                        position.zoom > 19 ? position.zoom : 19,
                        position.tilt,
                        position.bearing
                ));
                aMap.moveCamera(cameraUpdate);
            }
        } else {
            if (googleMyLocationMarker != null) {
                com.google.android.gms.maps.model.CameraPosition position = googleMap.getCameraPosition();
                com.google.android.gms.maps.CameraUpdate googleUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(
                        googleMyLocationMarker.getPosition(),
                        position.zoom > 19 ? position.zoom : 19,
                        position.tilt,
                        position.bearing
                ));
                googleMap.moveCamera(googleUpdate);
            }
        }
    }

    /**
     * Forwards destroy to whichever map view exists and stops GPS updates to this view. The host
     * calls it from its own teardown.
     */
    public void onDestroyMap() {
        if (textureMapView != null) {
            textureMapView.onDestroy();
        }
        if (googleMapView != null) {
            googleMapView.onDestroy();
        }
        if (locationHelper != null) {
            locationHelper.removeLocationListener(this);
        }
    }

    /**
     * Pause and resume are forwarded to whichever map view exists; the map views need these
     * lifecycle calls from the host.
     */
    public void onPauseMap() {
        if (textureMapView != null) {
            textureMapView.onPause();
        }
        if (googleMapView != null) {
            googleMapView.onPause();
        }
    }

    public void onResumeMap() {
        if (textureMapView != null) {
            textureMapView.onResume();
        }
        if (googleMapView != null) {
            googleMapView.onResume();
        }
    }

    /**
     * Keeps target, zoom and tilt and replaces only the bearing.
     */
    public void rotateCamera(float bearing) {
        // Both branches take the zoom, tilt and target from the current camera. Via setOrientation
        // this runs only after mapReady, by which time googleMap is assigned.
        if (useAMap) {
            CameraPosition position = aMap.getCameraPosition();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    position.target,
                    position.zoom,
                    position.tilt,
                    bearing
            ));
            aMap.moveCamera(cameraUpdate);
        } else {
            com.google.android.gms.maps.model.CameraPosition position = googleMap.getCameraPosition();
            com.google.android.gms.maps.CameraUpdate googleUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(
                    position.target,
                    position.zoom,
                    position.tilt,
                    bearing
            ));
            googleMap.moveCamera(googleUpdate);
        }
    }

    /**
     * Expects WGS-84 input. It creates the drone marker on the first call and moves it afterwards,
     * rotates it, redraws the target line when one is wanted, then runs the throttled no-fly
     * check. Calls before mapReady are dropped entirely, including the no-fly check.
     */
    public void updateDronePosition(double longitude, double latitude, float angle) {
        if (!mapReady) return;

        if (useAMap) {
            // GeoTransform returns {longitude, latitude}, so index 1 goes first into LatLng, which
            // takes latitude then longitude.
            double[] gcj02 = GeoTransform.wgs84ToGcj02(longitude, latitude);
            LatLng dronePosition = new LatLng(gcj02[1], gcj02[0]);
            if (droneMarker == null) {
                droneMarker = aMap.addMarker(new MarkerOptions()
                        .position(dronePosition)
                        .anchor(0.5F, 0.5F)
                        .icon(BitmapDescriptorFactory.fromResource(DrawableRes.droneIcon)));
            } else {
                droneMarker.setPosition(dronePosition);
            }

            // The heading is offset by the camera bearing and wrapped into 0 to 359. For example,
            // a bearing of 350 with an angle of 20 gives 370 % 360 = 10.
            droneMarker.setRotateAngle((aMap.getCameraPosition().bearing + angle) % 360);

            // The line needs a target marker. Its first point is the target and its second is the
            // drone's new position. It is created once and then only its points are replaced.
            if (showTargetLine) {
                if (targetMarker != null) {
                    List<LatLng> latLngs = new ArrayList<>();
                    latLngs.add(targetMarker.getPosition());
                    latLngs.add(dronePosition);
                    if (targetPolyline == null) {
                        targetPolyline = aMap.addPolyline(new PolylineOptions()
                                .addAll(latLngs)
                                .width(10)
                                .color(Color.parseColor("#ceff0000")));
                    } else {
                        targetPolyline.setPoints(latLngs);
                    }
                }
            }
        } else {
            // Google takes WGS-84 directly, so the raw values go in with latitude first.
            com.google.android.gms.maps.model.LatLng dronePosition = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
            if (googleDroneMarker == null) {
                googleDroneMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(dronePosition)
                        .anchor(0.5F, 0.5F)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableRes.droneIcon))
                );
            } else {
                googleDroneMarker.setPosition(dronePosition);
            }

            googleDroneMarker.setRotation((googleMap.getCameraPosition().bearing + angle) % 360);

            if (showTargetLine) {
                if (googleTargetMarker != null) {
                    List<com.google.android.gms.maps.model.LatLng> latLngs = new ArrayList<>();
                    latLngs.add(googleTargetMarker.getPosition());
                    latLngs.add(dronePosition);
                    if (googleTargetPolyline == null) {
                        googleTargetPolyline = googleMap.addPolyline(new com.google.android.gms.maps.model.PolylineOptions()
                                .addAll(latLngs)
                                .width(10)
                                .color(Color.parseColor("#ceff0000")));
                    } else {
                        googleTargetPolyline.setPoints(latLngs);
                    }
                }
            }
        }

        // The raw WGS-84 values are passed on. checkInNoFlyZone converts them itself on the AMap
        // branch.
        checkInNoFlyZone(longitude, latitude);
    }

    /**
     * Replaces any earlier target: the old marker and line are removed first, so at most one
     * target exists. The connecting line only appears at the next updateDronePosition.
     */
    public void setTargetPoint(LngLat point) {
        if (!mapReady) return;

        clearTargetPoint();

        if (useAMap) {
            double[] gcj02 = GeoTransform.wgs84ToGcj02(point.getLongitude(), point.getLatitude());
            LatLng latLng = new LatLng(gcj02[1], gcj02[0]);
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            options.icon(BitmapDescriptorFactory.fromResource(DrawableRes.targetIcon));
            targetMarker = aMap.addMarker(options);
        } else {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(point.getLatitude(), point.getLongitude());
            com.google.android.gms.maps.model.MarkerOptions googleOptions = new com.google.android.gms.maps.model.MarkerOptions();
            googleOptions.position(latLng);
            googleOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableRes.targetIcon));
            googleTargetMarker = googleMap.addMarker(googleOptions);
        }
    }

    /**
     * True if any target marker or line exists for either map library.
     */
    public boolean hasTargetPoint() {
        return targetMarker != null || targetPolyline != null || googleTargetMarker != null || googleTargetPolyline != null;
    }

    /**
     * Removes the target marker and line for both libraries and nulls every field, so
     * hasTargetPoint turns false and the next setTargetPoint starts clean.
     */
    public void clearTargetPoint() {
        if (targetMarker != null) {
            targetMarker.remove();
        }
        targetMarker = null;
        if (targetPolyline != null) {
            targetPolyline.remove();
        }
        targetPolyline = null;
        if (googleTargetMarker != null) {
            googleTargetMarker.remove();
        }
        googleTargetMarker = null;
        if (googleTargetPolyline != null) {
            googleTargetPolyline.remove();
        }
        googleTargetPolyline = null;
    }

    /**
     * Full-screen mode shows the menu buttons and the compass. Leaving it also ends fly-line mode
     * and hides the route buttons, so a shrunk map cannot keep taking route taps. The route
     * buttons themselves are shown only by setFlyLineMode.
     */
    public void setFullScreen(boolean fullScreenMode) {
        this.fullScreenMode = fullScreenMode;
        if (fullScreenMode) {
            if (useAMap) {
                // The scale bar is toggled on AMap only. Google's UI settings are not touched
                // here, so this path works before googleMap exists.
                aMap.getUiSettings().setScaleControlsEnabled(true);
            }
            ViewUtils.show(fullScreen, leftMenuButton, compassView);
        } else {
            flyLineMode = false;
            if (useAMap) {
                aMap.getUiSettings().setScaleControlsEnabled(false);
            }
            ViewUtils.hide(fullScreen, leftMenuButton, clearButton, undoButton, sendPointButton, compassView);
        }
    }

    /**
     * Builds the widget. It picks the map library from the last known fix, creates and configures
     * that map, inflates the overlay controls, binds their listeners, subscribes to GPS and starts
     * in the small, non-full-screen state. It must run once before the other public methods.
     */
    @SuppressLint("MissingPermission")
    public void init(Context context) {
        // The limit is a static field shared by every instance, so each init puts it back to 300
        // m.
        flyRadiusLimit = 300;

        locationHelper = new LocationHelper(context);
        // The last known fix decides the map library. With no fix at all, a device default is used
        // instead.
        lastLocation = locationHelper.getLastKnownLocation();

        if (lastLocation != null) {
            useAMap = MapDataChecker.isMapDataAvailable(context, lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            useAMap = DeviceUtils.useAMapByDefault();
        }

        if (useAMap) {
            textureMapView = new TextureMapView(context);
            // The map view is added before the layout is inflated into this FrameLayout, so the
            // controls come later in child order and draw on top of the map.
            addView(textureMapView);
            // A null bundle is passed, so the map starts without any saved state.
            textureMapView.onCreate(null);
            aMap = textureMapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setScaleControlsEnabled(true);
            uiSettings.setLogoPosition(2);
            uiSettings.setCompassEnabled(false);
            // Zoom is limited to 12 and above on both branches.
            aMap.setMinZoomLevel(12f);
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng p) {
                    // Taps arrive in GCJ-02 and are converted back to WGS-84, so lngLatList always
                    // holds WGS-84 whichever map is used.
                    double[] wgs84 = GeoTransform.gcj02ToWgs84(p.longitude, p.latitude);
                    addRoutePoint(new LngLat(wgs84[0], wgs84[1]));
                }
            });
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    moveCameraToMyLocation();
                }
            });
            // mapReady is raised 1.5 s after the map object exists. Then the first fix is drawn
            // and centred, and the listener is told.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapReady = true;
                    if (lastLocation != null) {
                        setMyLocation(lastLocation);
                        moveCameraToMyLocation();
                    }
                    if (mapReadyListener != null) {
                        mapReadyListener.onMapReady();
                    }
                }
            }, 1500);
        } else {
            googleMapView = new MapView(context);
            addView(googleMapView);
            googleMapView.onCreate(null);
            // The Google map object arrives asynchronously. Everything that uses it is set up
            // inside this callback, and the same 1.5 s delayed ready step follows.
            googleMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {

                    googleMap = map;

                    com.google.android.gms.maps.UiSettings uiSettings = googleMap.getUiSettings();
                    uiSettings.setTiltGesturesEnabled(false);
                    uiSettings.setCompassEnabled(false);
                    uiSettings.setAllGesturesEnabled(true);
                    uiSettings.setMapToolbarEnabled(true);
                    uiSettings.setRotateGesturesEnabled(true);
                    uiSettings.setZoomControlsEnabled(true);
                    uiSettings.setScrollGesturesEnabled(true);
                    uiSettings.setMyLocationButtonEnabled(true);
                    uiSettings.setIndoorLevelPickerEnabled(false);

                    googleMap.setMinZoomPreference(12f);
                    // The built-in blue dot is turned off because setMyLocation draws its own
                    // marker and radius circle.
                    googleMap.setMyLocationEnabled(false);
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                            // Google taps are already WGS-84 and go straight to addRoutePoint.
                            addRoutePoint(new LngLat(latLng.longitude, latLng.latitude));
                        }
                    });

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapReady = true;
                            if (lastLocation != null) {
                                setMyLocation(lastLocation);
                                moveCameraToMyLocation();
                            }

                            if (mapReadyListener != null) {
                                mapReadyListener.onMapReady();
                            }
                        }
                    }, 1500);
                }
            });
        }

        // The layout is inflated with this view as its root, so its controls become siblings of
        // the map view, and the findViewById calls below can find them.
        inflate(context, LayoutRes.customMapView, this);

        fullScreen = findViewById(DrawableIds.fullScreenButton);
        leftMenuButton = findViewById(DrawableIds.leftMenuButton);
        clearButton = findViewById(DrawableIds.clearButton);
        undoButton = findViewById(DrawableIds.undoButton);
        leftLayout = findViewById(DrawableIds.leftLayout);
        rightLayout = findViewById(DrawableIds.rightLayout);
        normalMapTypeView = findViewById(DrawableIds.normalMapType);
        satelliteMapTypeView = findViewById(DrawableIds.satelliteMapType);
        terrainMapTypeView = findViewById(DrawableIds.terrainMapType);

        locateMyButton = findViewById(DrawableIds.locateMyButton);
        locateDroneButton = findViewById(DrawableIds.locateDroneButton);
        sendPointButton = findViewById(DrawableIds.sendPointButton);

        compassView = findViewById(DrawableIds.compassView);

        // This must follow the lookups above, since each listener is attached to a field assigned
        // there.
        bindClickListeners();

        // GPS is requested only after the map exists. On the AMap branch setMyLocation uses aMap
        // without a null check.
        locationHelper.requestGpsUpdates(this);

        // Starts in the small state: full-screen buttons, compass and route buttons are hidden,
        // and fly-line mode is off.
        setFullScreen(false);

        initialized = true;
    }

    /**
     * The two panels toggle so that at most one is open. Each button hides the other panel and
     * flips its own. The map-type and locate actions also close their panel once used.
     */
    private void bindClickListeners() {
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                rightLayout.setVisibility(View.GONE);
                leftLayout.setVisibility(ViewUtils.isVisible(leftLayout) ? View.GONE : View.VISIBLE);
            }
        });

        leftMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                leftLayout.setVisibility(View.GONE);
                rightLayout.setVisibility(ViewUtils.isVisible(rightLayout) ? View.GONE : View.VISIBLE);
            }
        });

        normalMapTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapType(0);
            }
        });

        satelliteMapTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapType(1);
            }
        });

        terrainMapTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapType(2);
            }
        });

        locateMyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveCameraToMyLocation();
                leftLayout.setVisibility(View.GONE);
            }
        });

        locateDroneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveCameraToDrone();
                leftLayout.setVisibility(View.GONE);
            }
        });

        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                undoRoutePoint();
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearRoute();
            }
        });

        compassView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the compass flag is flipped here. setOrientation reads it on the next
                // heading update and then either follows the heading or resets the bearing to 0.
                compassView.setAutoRotate(!compassView.isAutoRotate());
                compassView.invalidate();
            }
        });
    }

    /**
     * Route taps are accepted only while this is true, because addRoutePoint returns early
     * otherwise. The clear, undo and send buttons are shown only in this mode.
     */
    public void setFlyLineMode(boolean flyLineMode) {
        this.flyLineMode = flyLineMode;
        if (flyLineMode) {
            ViewUtils.show(clearButton, undoButton, sendPointButton);
        } else {
            ViewUtils.hide(clearButton, undoButton, sendPointButton);
        }
    }

    /**
     * @param pointFlying true 表示不可修改. false 可以修改路径点
     */
    public void setPointFlying(boolean pointFlying) {
        // While true, addRoutePoint, undoRoutePoint and clearRoute (and so resetFlyRoute) all
        // return without changes, so the route on screen stays as it was when the mission started.
        this.pointFlying = pointFlying;
    }

    /**
     * Turning the line off removes it at once for both libraries. Turning it back on draws nothing
     * until the next updateDronePosition with a target present.
     */
    public void setShowToFlyLine(boolean showToFlyLine) {
        this.showTargetLine = showToFlyLine;
        if (!showToFlyLine) {
            if (targetPolyline != null) {
                targetPolyline.remove();
            }
            targetPolyline = null;

            if (googleTargetPolyline != null) {
                googleTargetPolyline.remove();
            }
            googleTargetPolyline = null;
        }
    }

    /**
     * Returns the field itself, not a copy, holding WGS-84 points in tap order.
     */
    public List<LngLat> getLngLatList() {
        return lngLatList;
    }

    /**
     * The result is truncated to an int. At a density of 2.0, 5 dp gives 10 px; at 1.5 it gives
     * 7.5, which becomes 7.
     */
    private int dipToPixel(float dip) {
        Resources resources = getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
    }

    /**
     * Empties the point list and removes every route marker and both route polylines. It does
     * nothing while a point mission is flying.
     */
    private void clearRoute() {
        if (pointFlying) return;
        lngLatList.clear();

        if (routeMarkers != null) {
            for (Marker marker : routeMarkers) {
                marker.remove();
            }
            routeMarkers.clear();
        }

        if (googleRouteMarkers != null) {
            for (com.google.android.gms.maps.model.Marker marker : googleRouteMarkers) {
                marker.remove();
            }
            googleRouteMarkers.clear();
        }

        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }

        if (googleRoutePolyline != null) {
            googleRoutePolyline.remove();
            googleRoutePolyline = null;
        }
    }

    /**
     * Public entry to clearRoute, so it is also skipped while pointFlying is true.
     */
    public void resetFlyRoute() {
        clearRoute();
    }

    /**
     * Drops the last point and its marker, then redraws the route line from the remaining markers,
     * or removes the line when none are left. With one marker left the line holds a single point.
     */
    private void undoRoutePoint() {
        if (pointFlying) return;
        if (lngLatList.size() > 0) {
            lngLatList.remove(lngLatList.size() - 1);
        }

        if (routeMarkers != null) {
            if (routeMarkers.size() > 0) {
                Marker lastMarker = routeMarkers.get(routeMarkers.size() - 1);
                lastMarker.remove();
                routeMarkers.remove(lastMarker);
            }
        }

        if (googleRouteMarkers != null) {
            if (googleRouteMarkers.size() > 0) {
                com.google.android.gms.maps.model.Marker lastMarker = googleRouteMarkers.get(googleRouteMarkers.size() - 1);
                lastMarker.remove();
                googleRouteMarkers.remove(lastMarker);
            }
        }

        if (routePolyline != null) {
            // The line is rebuilt from the marker positions, which are already in the map's own
            // coordinates, so no conversion is needed.
            if (routeMarkers != null && routeMarkers.size() > 0) {
                PolylineOptions polylineOptions = new PolylineOptions()
                        .color(Color.parseColor("#FF959595"))
                        .width(8);
                for (Marker marker : routeMarkers) {
                    polylineOptions.add(marker.getPosition());
                }
                routePolyline.setOptions(polylineOptions);
            } else {
                routePolyline.remove();
                routePolyline = null;
            }
        }

        if (googleRoutePolyline != null) {
            if (googleRouteMarkers != null && googleRouteMarkers.size() > 0) {
                List<com.google.android.gms.maps.model.LatLng> latlngs = new ArrayList<>();
                for (com.google.android.gms.maps.model.Marker marker : googleRouteMarkers) {
                    latlngs.add(marker.getPosition());
                }
                googleRoutePolyline.setPoints(latlngs);
            } else {
                googleRoutePolyline.remove();
                googleRoutePolyline = null;
            }
        }
    }

    /**
     * Clipping before super.dispatchDraw applies the rounded shape to the map and to every overlay
     * control alike.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rounded path is built at the first clipped draw, from the size recorded by then, and
        // reused until the size changes. Its corners are 5 dp.
        if (roundClip) {
            if (clipPath == null) {
                clipPath = new Path();
                clipPath.setFillType(Path.FillType.EVEN_ODD);
                clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight),
                        dipToPixel(5),
                        dipToPixel(5),
                        Path.Direction.CW);
            }
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Called by the host after it resized this view: the clip path is rebuilt from the new size.
     */
    public void updateLayout() {
        // Dropping the path makes dispatchDraw build a new one. The layout request and redraw
        // bring in the new size.
        clipPath = null;
        requestLayout();
        invalidate();
    }

    /**
     * The redraw makes the clip take effect or disappear at once.
     */
    public void setRound(boolean round) {
        this.roundClip = round;
        invalidate();
    }


    /**
     * Each GPS fix from LocationHelper moves the phone marker and the radius circle. The provider
     * status callbacks below need no action.
     */
    @Override
    public void onLocationChanged(Location location) {
        setMyLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public interface OnMapReadyListener {
        void onMapReady();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These values size the clip path in dispatchDraw, which rebuilds it for the new size.
        viewWidth = w;
        viewHeight = h;
        clipPath = null;
    }

    /**
     * Clears all three highlights, then highlights the chosen one and sets the type on whichever
     * map exists. Type 0 is normal and 1 is satellite; 2 gives AMap its night type but Google its
     * terrain type. Any other value leaves nothing highlighted and the map unchanged, and the
     * panel is still closed.
     */
    public void setMapType(int type) {
        normalMapTypeView.setBackgroundResource(0);
        satelliteMapTypeView.setBackgroundResource(0);
        terrainMapTypeView.setBackgroundResource(0);
        switch (type) {
            case 0:
                normalMapTypeView.setBackgroundResource(DrawableRes.mapTypeSelectedBackground);
                if (aMap != null) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                }
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case 1:
                satelliteMapTypeView.setBackgroundResource(DrawableRes.mapTypeSelectedBackground);
                if (aMap != null) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                }
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            case 2:
                terrainMapTypeView.setBackgroundResource(DrawableRes.mapTypeSelectedBackground);
                if (aMap != null) {
                    aMap.setMapType(AMap.MAP_TYPE_NIGHT);
                }
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
                break;
        }
        rightLayout.setVisibility(View.GONE);
    }

    /**
     * The AMap branch converts to GCJ-02, while Google uses WGS-84 directly. The circle radius is
     * read from flyRadiusLimit on every fix, so a changed limit shows at the next fix. Before the
     * Google map is ready only the fix is kept; the ready callback draws it.
     */
    public void setMyLocation(Location location) {

        // The fix is stored before drawing. On the Google branch this lets the ready callback draw
        // it later, and addRoutePoint uses it for the distance limit either way.
        lastLocation = location;

        // AMap is used without a null check. init assigns it before GPS updates are requested, so
        // fixes arrive only after it exists.
        if (useAMap) {
            double[] gcj02 = GeoTransform.wgs84ToGcj02(location.getLongitude(), location.getLatitude());
            LatLng myLocation = new LatLng(gcj02[1], gcj02[0]);

            if (myLocationMarker == null) {
                myLocationMarker = aMap.addMarker(new MarkerOptions()
                        .position(myLocation)
                        .anchor(0.5F, 0.5F)
                        .icon(BitmapDescriptorFactory.fromResource(DrawableRes.myLocationIcon)));
            } else {
                myLocationMarker.setPosition(myLocation);
            }

            // The circle shows the route-point range. Its radius is flyRadiusLimit in metres, the
            // same value addRoutePoint checks taps against.
            if (myLocationCircle == null) {
                myLocationCircle = aMap.addCircle(new CircleOptions()
                        .center(myLocation)
                        .radius(flyRadiusLimit)
                        .fillColor(Color.TRANSPARENT)
                        .strokeColor(Color.parseColor("#ceff0000"))
                        .strokeWidth(6));
            } else {
                myLocationCircle.setCenter(myLocation);
                myLocationCircle.setRadius(flyRadiusLimit);
            }
        } else if (googleMap != null) {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

            if (googleMyLocationMarker == null) {
                googleMyLocationMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(latLng)
                        .anchor(0.5F, 0.5F)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableRes.myLocationIcon))
                );
            } else {
                googleMyLocationMarker.setPosition(latLng);
            }

            if (googleMyLocationCircle == null) {
                googleMyLocationCircle = googleMap.addCircle(new com.google.android.gms.maps.model.CircleOptions()
                        .center(latLng)
                        .radius(flyRadiusLimit)
                        .fillColor(Color.TRANSPARENT)
                        .strokeColor(Color.parseColor("#ceff0000"))
                        .strokeWidth(6)
                );
            } else {
                googleMyLocationCircle.setCenter(latLng);
                googleMyLocationCircle.setRadius(flyRadiusLimit);
            }
        }
    }

    /**
     * Accepts a WGS-84 point only when no mission is flying, fly-line mode is on, the point lies
     * within flyRadiusLimit of the last fix, and fewer than 16 points exist. Otherwise it returns,
     * showing a toast for the last two cases.
     */
    private void addRoutePoint(LngLat lngLat) {

        if (pointFlying) return;

        if (!flyLineMode) {
            return;
        }

        // Without any fix the distance check is skipped. With a limit of 300, a tap 350 m away
        // shows the limit message with 300 filled in and adds nothing.
        if (lastLocation != null) {
            if (LocationHelper.distance(lastLocation.getLongitude(), lastLocation.getLatitude(), lngLat.getLongitude(), lngLat.getLatitude()) > flyRadiusLimit) {
                String toast = String.format(getResources().getString(StringRes.distanceLimitExceeded), flyRadiusLimit);
                Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The cap matches the 16 entries in markerIcons. The 17th tap only shows a toast.
        if (lngLatList.size() < 16) {
            if (useAMap) {
                //转换成高德
                double[] gcj02 = GeoTransform.wgs84ToGcj02(lngLat.getLongitude(), lngLat.getLatitude());
                LatLng latLng = new LatLng(gcj02[1], gcj02[0]);

                //添加路径
                MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                // The icon index is the list size before this point is added: the 1st point uses
                // index 0 and the 16th uses index 15.
                options.icon(BitmapDescriptorFactory.fromResource(markerIcons[lngLatList.size()]));
                Marker marker = aMap.addMarker(options);
                routeMarkers.add(marker);

                // The whole line is rebuilt from every marker on each add, in tap order, and
                // replaces the old options when a line already exists.
                PolylineOptions routeOptions = new PolylineOptions()
                        .color(Color.parseColor("#FF959595"))
                        .width(8);
                for (Marker marker1 : routeMarkers) {
                    routeOptions.add(marker1.getPosition());
                }
                if (routePolyline == null) {
                    routePolyline = aMap.addPolyline(routeOptions);
                } else {
                    routePolyline.setOptions(routeOptions);
                }
            } else {
                //转换成谷歌
                com.google.android.gms.maps.model.LatLng latLngwgs84 = new com.google.android.gms.maps.model.LatLng(lngLat.getLatitude(), lngLat.getLongitude());
                com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
                options.position(latLngwgs84);
                options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(markerIcons[lngLatList.size()]));
                //添加路径
                com.google.android.gms.maps.model.Marker routeMarker = googleMap.addMarker(options);
                googleRouteMarkers.add(routeMarker);

                com.google.android.gms.maps.model.PolylineOptions routeOptions = new com.google.android.gms.maps.model.PolylineOptions()
                        .color(Color.parseColor("#FF959595"))
                        .width(8);

                for (com.google.android.gms.maps.model.Marker marker1 : googleRouteMarkers) {
                    routeOptions.add(marker1.getPosition());
                }

                // On Google the old route line is removed and a new one is added with all the
                // points.
                if (googleRoutePolyline != null) {
                    googleRoutePolyline.remove();
                }
                googleRoutePolyline = googleMap.addPolyline(routeOptions);
            }

            // The point is appended only after its marker exists, which keeps it at the same index
            // as its marker and is why the icon index above used the old size.
            lngLatList.add(lngLat);
        } else {
            Toast.makeText(getContext(), StringRes.routePointLimitReached, Toast.LENGTH_SHORT).show();
        }
    }

    public void setOnMapReadyListener(OnMapReadyListener mapReadyListener) {
        this.mapReadyListener = mapReadyListener;
    }

    /**
     * sendPointButton is assigned in init, so this must be called after init.
     */
    public void setOnSendPointClickListener(View.OnClickListener listener) {
        sendPointButton.setOnClickListener(listener);
    }

    /**
     * Always passes the heading to the compass. In auto-rotate mode the camera follows it, but
     * only when it differs from the last applied heading by more than 2: after 90, a heading of 92
     * is ignored and 93 rotates the camera and becomes the new reference. Otherwise the bearing is
     * reset to 0 on every call.
     */
    public void setOrientation(int orientation) {
        if (compassView == null || !mapReady) return;
        compassView.setOrientation(orientation);
        if (compassView.isAutoRotate()) {
            if (Math.abs(orientation - lastOrientation) > 2) {
                rotateCamera(orientation);
                lastOrientation = orientation;
            }
        } else {
            rotateCamera(0);
        }
    }

    /**
     * The last heading applied to the camera in auto-rotate mode. It starts at 0.
     */
    private int lastOrientation;

    /**
     * Removes every no-fly overlay of both libraries and empties the lists, so later no-fly checks
     * find nothing until zones are drawn again.
     */
    public void clearNoFlyZones() {
        for (Polygon polygon : noFlyPolygons) {
            polygon.remove();
        }
        noFlyPolygons.clear();

        for (Circle circle : noFlyCircles) {
            circle.remove();
        }
        noFlyCircles.clear();

        for (Polyline line : noFlyLines) {
            line.remove();
        }
        noFlyLines.clear();

        for (com.google.android.gms.maps.model.Polygon polygon : googleNoFlyPolygons) {
            polygon.remove();
        }
        googleNoFlyPolygons.clear();

        for (com.google.android.gms.maps.model.Circle circle : googleNoFlyCircles) {
            circle.remove();
        }
        googleNoFlyCircles.clear();
    }

    /**
     * Stores the data and draws it at once. It is kept so later refreshes can redraw it with new
     * settings.
     */
    public void setNoFlyZoneData(AAMapDataBean noFlyZoneData) {
        this.noFlyZoneData = noFlyZoneData;
        refreshNoFlyZones();
    }

    /**
     * Redraws every zone using the current user settings, which are read fresh on each call. With
     * no data stored it returns before clearing, so existing overlays stay.
     */
    public void refreshNoFlyZones() {
        if (this.noFlyZoneData == null) return;
        clearNoFlyZones();
        ZoneSetting zoneSetting = FlyPreferences.getInstance().getZoneSetting();

        for (FeaturesBean bean : noFlyZoneData.getFeatures()) {
            PropertiesBean propertiesBean = bean.getProperties();
            String category = propertiesBean.getCategory();
            String detailedCategory = propertiesBean.getDetailedCategory();

            // A feature is drawn if any enabled filter matches. Categories other than ground
            // hazard, airport and airspace are never drawn.
            boolean show = false;

            if ("groundHazard".equals(category)) {
                // Matching is by substring on the detailed category, so "line" matches any value
                // that contains it. Only the prohibited-area filter below needs an exact "type:p".
                if (zoneSetting.isShowMilitary() && detailedCategory.contains("military")) {
                    show = true;
                }
                if (zoneSetting.isShowPowerPlant() && detailedCategory.contains("plant")) {
                    show = true;
                }
                if (zoneSetting.isShowGenerator() && detailedCategory.contains("generator")) {
                    show = true;
                }
                if (zoneSetting.isShowPowerLine() && detailedCategory.contains("line")) {
                    show = true;
                }
                if (zoneSetting.isShowHospital() && detailedCategory.contains("hospital")) {
                    show = true;
                }
                if (zoneSetting.isShowPrison() && detailedCategory.contains("prison")) {
                    show = true;
                }
            } else if ("airport".equals(category) || "airspace".equals(category)) {
                if (zoneSetting.isShowAerodrome() && (detailedCategory.contains("aerodrome") || detailedCategory.contains("risk:increasedAerialActivity:airport"))) {
                    show = true;
                }
                if (zoneSetting.isShowGliderport() && detailedCategory.contains("gliderport")) {
                    show = true;
                }
                if (zoneSetting.isShowHeliport() && detailedCategory.contains("heliport")) {
                    show = true;
                }
                if (zoneSetting.isShowSeaplane() && detailedCategory.contains("seaplane")) {
                    show = true;
                }
                if (zoneSetting.isShowAirportTrafficZone() && detailedCategory.contains("atz")) {
                    show = true;
                }
                if (zoneSetting.isShowControlArea() && detailedCategory.contains("cta")) {
                    show = true;
                }
                if (zoneSetting.isShowControlZone() && detailedCategory.contains("ctr")) {
                    show = true;
                }
                if (zoneSetting.isShowDangerous() && detailedCategory.contains("type:d")) {
                    show = true;
                }
                if (zoneSetting.isShowNavigationWarning() && detailedCategory.contains("nav_warning")) {
                    show = true;
                }
                if (zoneSetting.isShowNoDroneAllowed() && detailedCategory.contains("no_drone")) {
                    show = true;
                }
                if (zoneSetting.isShowProhibitedArea() && detailedCategory.equals("type:p")) {
                    show = true;
                }
                //限制区不会被标记为显示
                if (zoneSetting.isShowRestrictedArea()) {
                    detailedCategory.equals("type:r");
                }
            }

            if (show) {
                LogUtils.info(bean.getGeometry().getType());
                // The geometry type selects the shape. A point is drawn as a circle only when its
                // radius is non-zero, and any other type is skipped.
                switch (bean.getGeometry().getType()) {
                    case "Point":
                        //圆形
                        if (propertiesBean.getRadius() != 0) {
                            drawCircleZone(bean);
                        }
                        break;
                    case "LineString":
                        //线框
                        drawLineZone(bean);
                        break;
                    case "Polygon":
                        //多边形
                        drawPolygonZone(bean);
                        break;
                }
            }
        }
    }

    /**
     * Lines are drawn on the AMap branch only, and the polyline is kept in noFlyLines so
     * clearNoFlyZones can remove it. The width is the data's stroke width times 8, so 2 becomes
     * 16. The colour string goes straight to Color.parseColor, which throws on a format it cannot
     * parse.
     */
    private void drawLineZone(FeaturesBean bean) {
        PropertiesBean propertiesBean = bean.getProperties();

        if (useAMap) {
            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(propertiesBean.getStrokeWidth() * 8)
                    .color(Color.parseColor(propertiesBean.getStrokeColor()));


            for (LngLat lngLat : bean.getGeometry().getMultiple()) {
                double[] gcj02 = GeoTransform.wgs84ToGcj02(lngLat.getLongitude(), lngLat.getLatitude());
                polylineOptions.add(new LatLng(gcj02[1], gcj02[0]));
            }

            noFlyLines.add(aMap.addPolyline(polylineOptions));
        }
    }

    /**
     * Draws a point zone as a filled circle of the feature's radius around its single point. The
     * circle is kept for removal and for the containment check in checkInNoFlyZone.
     */
    private void drawCircleZone(FeaturesBean bean) {
        LngLat lngLat = bean.getGeometry().getSingle();

        if (useAMap) {
            // The centre is converted to GCJ-02 so the circle lines up with the AMap tiles and
            // with the converted drone point used in the check.
            double[] gcj02 = GeoTransform.wgs84ToGcj02(lngLat.getLongitude(), lngLat.getLatitude());
            LatLng latLng = new LatLng(gcj02[1], gcj02[0]);
            Circle circle = aMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(bean.getProperties().getRadius())
                    .fillColor(Color.parseColor("#60ff0000"))
                    .strokeColor(Color.parseColor("#ff0000"))
                    .strokeWidth(6));
            noFlyCircles.add(circle);
        } else {
            com.google.android.gms.maps.model.Circle circle = googleMap.addCircle(new com.google.android.gms.maps.model.CircleOptions()
                    .center(new com.google.android.gms.maps.model.LatLng(lngLat.getLatitude(), lngLat.getLongitude()))
                    .radius(bean.getProperties().getRadius())
                    .fillColor(Color.parseColor("#60ff0000"))
                    .strokeColor(Color.parseColor("#ff0000"))
                    .strokeWidth(6));
            googleNoFlyCircles.add(circle);
        }
    }

    /**
     * Draws each inner point list of the geometry as its own filled polygon with no stroke. A
     * feature without that list is logged and skipped.
     */
    private void drawPolygonZone(FeaturesBean bean) {
        GeometryBean geometryBean = bean.getGeometry();
        if (geometryBean.getMMultiple() == null) {
            LogUtils.warn("getMultiple() == null", bean.getId());
            return;
        }

        // Every ring gets its own polygon, and each one is kept in the list that checkInNoFlyZone
        // searches.
        for (List<LngLat> lngLatList : geometryBean.getMMultiple()) {
            if (useAMap) {
                PolygonOptions polygonOptions = new PolygonOptions()
                        .strokeColor(Color.TRANSPARENT)
                        .strokeWidth(8)
                        .fillColor(Color.parseColor("#60ff0000"));

                for (LngLat lngLat : lngLatList) {
                    //转高德
                    double[] gcj02 = GeoTransform.wgs84ToGcj02(lngLat.getLongitude(), lngLat.getLatitude());
                    polygonOptions.add(new LatLng(gcj02[1], gcj02[0]));
                }

                Polygon polygon = aMap.addPolygon(polygonOptions);
                noFlyPolygons.add(polygon);
            } else {
                //转google
                com.google.android.gms.maps.model.PolygonOptions googleOptions = new com.google.android.gms.maps.model.PolygonOptions()
                        .strokeColor(Color.TRANSPARENT)
                        .strokeWidth(8)
                        .fillColor(Color.parseColor("#60ff0000"));
                for (LngLat lngLat : lngLatList) {
                    googleOptions.add(new com.google.android.gms.maps.model.LatLng(lngLat.getLatitude(), lngLat.getLongitude()));
                }

                com.google.android.gms.maps.model.Polygon polygon = googleMap.addPolygon(googleOptions);
                googleNoFlyPolygons.add(polygon);
            }

        }
    }

    /**
     * 检查飞机是否在禁飞区内
     *
     * @param longitude 飞机的经度
     * @param latitude  飞机的纬度
     */
    private void checkInNoFlyZone(double longitude, double latitude) {
        // Runs at most once per 10 s. The first call clears the flag and schedules a reset 10000
        // ms later, and calls in between return at once. With drone updates at 10 Hz, roughly one
        // in a hundred updates is checked.
        if (canNotify) {
            canNotify = false;
            // A new Timer is created for every check that runs, and it flips the flag back on its
            // own thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    canNotify = true;
                }
            }, 10000);

            boolean inNoFlyZone = false;//在禁飞区内

            // The drone point is converted to GCJ-02 here so it matches the converted polygons and
            // circles.
            if (useAMap) {
                double[] gcj02 = GeoTransform.wgs84ToGcj02(longitude, latitude);
                LatLng point = new LatLng(gcj02[1], gcj02[0]);

                //所有多边形
                for (Polygon polygon : noFlyPolygons) {
                    if (polygon.contains(point)) {
                        inNoFlyZone = true;
                        LogUtils.info("飞机正在禁飞区的多边形里面");
                        FileLogger.log("飞机正在禁飞区的多边形里面");
                        break;
                    }
                }
                //所有圆形
                if (!inNoFlyZone) {
                    for (Circle circle : noFlyCircles) {
                        if (circle.contains(point)) {
                            inNoFlyZone = true;
                            LogUtils.info("飞机正在禁飞区的圆形里面");
                            FileLogger.log("飞机正在禁飞区的圆形里面");
                            break;
                        }
                    }
                }
            } else {
                for (com.google.android.gms.maps.model.Polygon polygon : googleNoFlyPolygons) {
                    // PolyUtil tests the point against the polygon's vertices. The false argument
                    // treats edges as straight lines, not geodesics.
                    if (com.google.maps.android.PolyUtil.containsLocation(new com.google.android.gms.maps.model.LatLng(latitude, longitude), polygon.getPoints(), false)) {
                        inNoFlyZone = true;
                        LogUtils.info("飞机正在禁飞区的多边形里面");
                        FileLogger.log("飞机正在禁飞区的多边形里面");
                        break;
                    }
                }

                if (!inNoFlyZone) {
                    for (com.google.android.gms.maps.model.Circle circle : googleNoFlyCircles) {
                        com.google.android.gms.maps.model.LatLng center = circle.getCenter();
                        // Google circles are tested by distance: the drone counts as inside when
                        // its distance from the centre is at most the circle radius.
                        if (LocationHelper.distance(longitude, latitude, center.longitude, center.latitude) <= circle.getRadius()) {
                            inNoFlyZone = true;
                            LogUtils.info("飞机正在禁飞区的圆形里面");
                            FileLogger.log("飞机正在禁飞区的圆形里面");
                            break;
                        }
                    }
                }
            }

            // Posted with code 501 whether the result is true or false, so subscribers get a
            // status every 10 s while drone updates keep coming.
            EventMessage eventMessage = new EventMessage(501);
            eventMessage.data = inNoFlyZone;
            EventBus.getDefault().post(eventMessage);
        }
    }

}
