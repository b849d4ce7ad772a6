/*
 * Exercises CustomMapView under Robolectric: planning a route by tapping, drawing and filtering
 * no-fly zones, posting in-zone events, handling location and compass, the round clip, and
 * line-zone refresh. setUp starts the StandIns servers, places the phone and builds an activity.
 * It also registers this class on the default EventBus so onEvent can collect type-501 messages.
 * tearDown unregisters it so later tests don't receive events. readyMap supplies a laid-out 800 x
 * 600 view, and count reads Google map overlays by kind.
 */
package com.sj.baselibrary.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.drone.util.FlyPreferences;
import app.net.StandIns;
import app.net.map.MapDataLoader;
import app.res.DrawableIds;

import com.google.android.gms.maps.GoogleMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Polyline;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.maginon.maginonairgps.R;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ZoneSetting;
import com.sj.baselibrary.remote.model.AAMapDataBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomMapViewTest {
    private Activity activity;
    /**
     * Holds the data of every type-501 message in arrival order; postsWhetherTheDroneIsInsideAZone
     * reads it as one boolean per drone position.
     */
    private final List<Object> inZone = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        // Only type 501 is kept, and any other message posted on the bus is ignored.
        if (message.type == 501) {
            inZone.add(message.data);
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIns.startServers();
        StandIns.setPhoneLocation(StandIns.LAT, StandIns.LNG);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without this registration, onEvent would never receive the view's posts.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** A map ready for use, 800 x 600 px, centred on the phone (outside China: the Google branch). */
    private CustomMapView readyMap() {
        CustomMapView view = new CustomMapView(activity);
        view.init(activity);
        // Exact 800 x 600 measure and layout put the map centre at (400, 300), the point that tap
        // offsets from.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        // Lets up to 1.6 s of queued main-looper work run, so the Google map is ready when
        // readyMap returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return view;
    }

    /**
     * Sends a lone ACTION_UP at x = 400 + dx, y = 300, which is dx pixels east of the centre on
     * the middle row; the tests rely on this counting as a tap.
     */
    private static void tap(View map, float dx) {
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
    }

    /**
     * Circles are counted only when their fill colour equals fillColor, while polygons are counted
     * whatever their colour, so fillColor has no effect for Polygon.class.
     */
    private static int count(CustomMapView view, Class<?> type, int fillColor) {
        GoogleMap map = StandIns.googleMap(view);
        int n = 0;
        for (Object o : map.overlays) {
            // && binds tighter than ||, so this reads as (circle and colour match) or (polygon).
            if (o instanceof Circle && type == Circle.class && ((Circle) o).fillColor == fillColor
                    || o instanceof Polygon && type == Polygon.class) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void tapsPlanARouteOfAtMost16PointsWithinTheRadius() {
        CustomMapView view = readyMap();
        // Both full screen and fly-line mode are switched on before any tap is sent.
        view.setFullScreen(true);
        view.setFlyLineMode(true);
        // The first child is the map view that receives the touch events.
        View map = view.getChildAt(0);

        // A tap 2000 px east lies beyond the 300 m limit named in the toast, so no point is added.
        tap(map, 2000); // about 400 m away
        assertTrue(view.getLngLatList().isEmpty());
        assertEquals(activity.getString(R.string.distance_limit_exceeded, 300), ShadowToast.getTextOfLatestToast());

        // Seventeen taps 20 px apart: the first sixteen are kept, and the seventeenth is refused
        // with the point-limit toast.
        for (int i = 1; i <= 17; i++) {
            tap(map, 20 * i); // about 4 m apart
        }
        assertEquals(16, view.getLngLatList().size());
        assertEquals(activity.getString(R.string.route_point_limit_reached), ShadowToast.getTextOfLatestToast());
        // Taps lie on the centre row, so the first point's latitude matches the phone's to within
        // 1e-5, and longitude grows as dx grows.
        assertEquals(StandIns.LAT, view.getLngLatList().get(0).getLatitude(), 1e-5);
        assertTrue(view.getLngLatList().get(1).getLongitude() > view.getLngLatList().get(0).getLongitude());

        // Undo drops one point (16 to 15), and clear empties the list.
        view.findViewById(DrawableIds.undoButton).performClick();
        assertEquals(15, view.getLngLatList().size());
        view.findViewById(DrawableIds.clearButton).performClick();
        assertTrue(view.getLngLatList().isEmpty());
    }

    @Test
    public void drawsTheZonesTheSettingShows() {
        CustomMapView view = readyMap();
        // Zone data for the phone's position is fetched synchronously with blockingFirst; it gives
        // two polygon zones and two circle zones.
        view.setNoFlyZoneData(MapDataLoader.loadMapData("test-own-key", StandIns.LNG, StandIns.LAT).blockingFirst());
        int zoneFill = 0x60ff0000;
        // Polygons are counted regardless of colour, so the 0 passed here is unused.
        assertEquals(2, count(view, Polygon.class, 0)); // military, prohibited
        assertEquals(2, count(view, Circle.class, zoneFill)); // aerodrome, hospital

        // Hiding military and hospital zones leaves one polygon and one circle after the refresh.
        ZoneSetting setting = new ZoneSetting();
        setting.setShowMilitary(false);
        setting.setShowHospital(false);
        // The setting is stored in FlyPreferences, and refreshNoFlyZones then redraws the zones
        // from it.
        FlyPreferences.getInstance().setZoneSetting(setting);
        view.refreshNoFlyZones();
        assertEquals(1, count(view, Polygon.class, 0));
        assertEquals(1, count(view, Circle.class, zoneFill));
        // Restores the default setting so the stored preference doesn't carry into later tests.
        FlyPreferences.getInstance().setZoneSetting(new ZoneSetting());
    }

    @Test
    public void postsWhetherTheDroneIsInsideAZone() {
        // Loaded once and shared by all three views.
        AAMapDataBean data = MapDataLoader.loadMapData("test-own-key", StandIns.LNG, StandIns.LAT).blockingFirst();
        // Each view checks at most once per 10 s, so each position gets its own view.
        double[][] drone = {{8.534, 47.3725}, {8.5401, 47.3781}, {StandIns.LNG, StandIns.LAT}}; // military, hospital, none
        // A fresh view for each position posts one event, giving three entries in order: true,
        // true, false.
        for (double[] position : drone) {
            CustomMapView view = readyMap();
            view.setNoFlyZoneData(data);
            // Longitude comes first, then latitude, then a third argument of 0.
            view.updateDronePosition(position[0], position[1], 0);
        }
        assertEquals(3, inZone.size());
        assertEquals(true, inZone.get(0));
        assertEquals(true, inZone.get(1));
        assertEquals(false, inZone.get(2));
    }

    @Test
    public void aFixBeforeTheGoogleMapIsReadyIsDrawnTheCompassTurnsTheMapAndDestroyStopsUpdates() {
        CustomMapView view = new CustomMapView(activity);
        view.init(activity);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.38);
        fix.setLongitude(8.55);
        // This location arrives before the looper runs, while the Google map isn't ready; the test
        // expects the first marker to be placed there anyway.
        view.onLocationChanged(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        GoogleMap map = StandIns.googleMap(view);
        assertEquals(new LatLng(47.38, 8.55), ((Marker) map.overlays.get(0)).getPosition());
        // Auto-rotate is turned on through the compass view before the orientation is set, and
        // that orientation then becomes the camera bearing.
        view.findViewById(DrawableIds.compassView).performClick(); // auto-rotate on
        view.setOrientation(90);
        assertEquals(90, map.getCameraPosition().bearing, 0);
        // onDestroyMap must unregister the view from LocationManager updates.
        view.onDestroyMap();
        LocationManager manager = activity.getSystemService(LocationManager.class);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(view));
    }

    @Test
    public void theRoundClipFollowsANewSize() {
        CustomMapView view = readyMap();
        view.setRound(true);
        RectF clip = new RectF();
        // This Canvas records the bounds of every path passed to clipPath, so the clip's width can
        // be checked after draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipPath(Path path) {
                path.computeBounds(clip, true);
                return super.clipPath(path);
            }
        };
        view.draw(canvas);
        assertEquals(800, clip.width(), 0);
        // After a relayout at 400 x 300, the clip must follow the new size, 400 wide rather than
        // the earlier 800.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        view.draw(canvas);
        assertEquals(400, clip.width(), 0);
    }

    @Test
    public void lineZonesAreReplacedNotStackedOnRefresh() {
        // A phone position in China selects the AMap branch; it must be set before readyMap builds
        // the view.
        StandIns.setPhoneLocation(39.9, 116.4); // in China: the AMap branch, which draws line zones
        CustomMapView view = readyMap();
        view.setNoFlyZoneData(MapDataLoader.loadMapData("test-own-key", StandIns.LNG, StandIns.LAT).blockingFirst());
        // setNoFlyZoneData has already drawn the zones, so this is a second draw; finding exactly
        // one polyline shows old lines are removed, not added again.
        view.refreshNoFlyZones();
        int lines = 0;
        // In this branch the first child is a TextureMapView, and its overlays are scanned for
        // polylines.
        for (Object o : ((TextureMapView) view.getChildAt(0)).getMap().overlays) {
            lines += o instanceof Polyline ? 1 : 0;
        }
        assertEquals(1, lines); // the power line
    }
}
