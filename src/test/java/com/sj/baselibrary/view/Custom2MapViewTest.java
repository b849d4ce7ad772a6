/*
 * Checks under Robolectric that Custom2MapView draws a flown route and the drone on its Google
 * map, and that it handles location, compass and teardown. Each test places the phone through
 * StandIns, builds an activity, creates the view and calls initMap. It then lets the main looper
 * run for 1.6 s so the map is ready. StandIns.googleMap returns the map, and the assertions read
 * its overlays list in the order items were added.
 */
package com.sj.baselibrary.view;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.net.StandIns;
import app.res.DrawableRes;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.sj.baselibrary.model.LngLat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Custom2MapViewTest {

    @Test
    public void drawsTheFlownRouteWithStartEndAndTheDrone() {
        // The phone position is set before the view exists; initMap adds a my-location marker,
        // which is why ic_my_location is the first icon expected below.
        StandIns.setPhoneLocation(StandIns.LAT, StandIns.LNG);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Custom2MapView view = new Custom2MapView(activity, null);
        view.initMap(activity);
        // Runs everything the main looper has queued for the next 1.6 s, so the map is ready
        // before any drawing call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        // LngLat takes longitude first, so the first point is latitude 47.37, longitude 8.54, and
        // each later point moves 0.001° north-east.
        List<LngLat> route = Arrays.asList(new LngLat(8.54, 47.37), new LngLat(8.541, 47.371),
                new LngLat(8.542, 47.372), new LngLat(8.543, 47.373));
        view.drawRoute(route);
        view.updateDroneMarker(8.543, 47.373, 90);

        GoogleMap map = StandIns.googleMap(view);
        List<Integer> icons = new ArrayList<>();
        // Every polyline must hold all four route points; marker icons are collected in overlay
        // order so the whole sequence can be compared at once.
        for (Object o : map.overlays) {
            if (o instanceof Polyline) {
                assertEquals(4, ((Polyline) o).getPoints().size());
            } else if (o instanceof Marker) {
                icons.add(((Marker) o).icon.resourceId);
            }
        }
        // The order is the my-location marker from initMap, then start and end from drawRoute,
        // then the drone from updateDroneMarker.
        assertEquals(Arrays.asList(DrawableRes.ic_my_location, DrawableRes.ic_route_start, DrawableRes.ic_route_end,
                DrawableRes.ic_drone_marker), icons);
        // The camera is centred on the route's first point, with the coordinates swapped back into
        // LatLng's latitude-first order.
        assertEquals(new LatLng(47.37, 8.54), map.getCameraPosition().target);
        // The drone marker is the last overlay added; its rotation equals the heading passed in
        // (90), and its title contains the longitude text.
        Marker drone = (Marker) map.overlays.get(map.overlays.size() - 1);
        assertEquals(90, drone.getRotation(), 0);
        assertTrue(drone.getTitle().contains("8.543"));
    }

    @Test
    public void aFixBeforeTheGoogleMapIsReadyIsDrawnTheCompassTurnsTheMapAndDestroyStopsUpdates() {
        StandIns.setPhoneLocation(StandIns.LAT, StandIns.LNG);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Custom2MapView view = new Custom2MapView(activity, null);
        view.initMap(activity);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.38);
        fix.setLongitude(8.55);
        // This location arrives before the looper has run, so the map is not ready yet; the
        // assertion shows the view keeps it and places the first marker there later.
        view.onLocationChanged(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        GoogleMap map = StandIns.googleMap(view);
        assertEquals(new LatLng(47.38, 8.55), ((Marker) map.overlays.get(0)).getPosition());
        // No compass toggle is clicked here, and setOrientation(90) still turns the camera bearing
        // to 90.
        view.setOrientation(90);
        assertEquals(90, map.getCameraPosition().bearing, 0);
        view.onDestroy();
        LocationManager manager = activity.getSystemService(LocationManager.class);
        // After onDestroy the view must no longer be among the LocationManager's update listeners.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(view));
    }
}
