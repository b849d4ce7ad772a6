/*
 * Checks the no-fly-zone cache singleton and the checker that asks for zone data. The cache parses
 * a stored GeoJSON string into a map-data bean and also keeps an update time and the phone
 * position. With an empty cache and a stored serial number, the checker posts an EventMessage of
 * type 500. Only the second test registers on the EventBus; onEvent records each posted type.
 */
package app.geofence;

import android.location.Location;

import app.drone.util.FlyPreferences;

import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.remote.model.AAMapDataBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoFlyZoneTest {
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message.type);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void cacheKeepsMapDataTimeAndPhoneLocation() {
        NoFlyZoneCache cache = NoFlyZoneCache.getInstance();
        // Passing null empties the cache, and getMapData then returns null rather than an empty
        // bean.
        cache.setMapData(null);
        assertTrue(cache.isMapDataEmpty());
        assertNull(cache.getMapData());

        cache.setMapData("{\"type\":\"FeatureCollection\",\"bbox\":[8.5,47.3,8.6,47.4],\"features\":[]}");
        cache.setLastUpdateTime(1234L);
        // The phone position is stored longitude first, in the same order as StandIns.LNG and LAT.
        cache.setPhoneLocation(8.5417, 47.3769);

        AAMapDataBean data = cache.getMapData();
        assertEquals("FeatureCollection", data.getType());
        assertEquals(47.4, data.getBbox().get(3), 0);
        assertEquals(1234L, cache.getLastUpdateTime());
        assertArrayEquals(new double[]{8.5417, 47.3769}, cache.getPhoneLocation(), 0);
    }

    @Test
    public void checkerAsksForDataWhenTheCacheIsEmpty() {
        EventBus.getDefault().register(this);
        NoFlyZoneCache.getInstance().setMapData(null);
        FlyPreferences.getInstance().setDroneSerialNumber(null);
        Location location = new Location("gps");
        location.setLatitude(47.3769);
        location.setLongitude(8.5417);

        // No serial number yet: skipped, and checked on the next fix once one is stored.
        NoFlyZoneChecker.check(location);
        assertTrue(events.isEmpty());
        FlyPreferences.getInstance().setDroneSerialNumber("SN-TEST");
        // The skipped first check did not start the five-minute wait, since this call still posts.
        NoFlyZoneChecker.check(location);
        // At most one check per five minutes.
        NoFlyZoneChecker.check(location);

        assertEquals(1, events.size());
        assertEquals(500, (int) events.get(0));
    }
}
