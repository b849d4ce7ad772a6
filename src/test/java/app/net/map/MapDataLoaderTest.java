package app.net.map;

import app.drone.util.GeoMath;
import app.net.StandIns;

import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.remote.model.FeaturesBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MapDataLoaderTest {

    @Before
    public void setUp() throws Exception {
        // The loader talks to these servers, so they must be running before any loadMapData call.
        StandIns.startServers();
    }

    @Test
    public void loadsTheZonesInTheBoxAroundThePhone() {
        // blockingFirst holds the test thread until the first result arrives, and an error result
        // is rethrown here instead of being returned.
        AAMapDataBean data = MapDataLoader.loadMapData("test-own-key", StandIns.LNG, StandIns.LAT).blockingFirst();

        // The box the request named (echoed by the server as w, s, e, n) reaches 2000 m each way
        // (measured here on a sphere, hence the 10 m margin).
        List<Double> box = data.getBbox();
        // Index 0 is the west edge: distance(lng1, lat1, lng2, lat2) is measured from it to the
        // phone along the phone's own latitude.
        assertEquals(2000, GeoMath.distance(box.get(0), StandIns.LAT, StandIns.LNG, StandIns.LAT), 10);
        // Index 1 is the south edge, measured to the phone along the phone's longitude; indexes 2
        // and 3 repeat this for east and north.
        assertEquals(2000, GeoMath.distance(StandIns.LNG, box.get(1), StandIns.LNG, StandIns.LAT), 10);
        assertEquals(2000, GeoMath.distance(box.get(2), StandIns.LAT, StandIns.LNG, StandIns.LAT), 10);
        assertEquals(2000, GeoMath.distance(StandIns.LNG, box.get(3), StandIns.LNG, StandIns.LAT), 10);

        // The zone 8 km away is left out; the others come with their shapes parsed.
        assertEquals(5, data.getFeatures().size());
        for (FeaturesBean feature : data.getFeatures()) {
            // Each geometry type is parsed into a different getter, so each case checks the getter
            // that type fills.
            switch (feature.getGeometry().getType()) {
                case "Point":
                    assertTrue(feature.getGeometry().getSingle().getLatitude() > 47);
                    break;
                case "Polygon":
                    // The first ring of the polygon must come back as five parsed positions, the
                    // first near longitude 8.5.
                    assertEquals(5, feature.getGeometry().getMMultiple().get(0).size());
                    assertEquals(8.5, feature.getGeometry().getMMultiple().get(0).get(0).getLongitude(), 0.1);
                    break;
                default:
                    // Any other type must have its multi-part coordinates parsed.
                    assertNotNull(feature.getGeometry().getMultiple());
            }
        }
    }

    @Test
    public void aRequestWithoutKeyIsRefused() {
        try {
            // An empty key must turn into an error result, not into map data.
            MapDataLoader.loadMapData("", StandIns.LNG, StandIns.LAT).blockingFirst();
            // This is reached only if the call returned without throwing.
            fail();
        } catch (RuntimeException e) {
            assertEquals("Request error", e.getMessage());
        }
    }
}
