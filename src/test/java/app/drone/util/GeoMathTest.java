/*
 * Checks the spherical distance and endpoint helpers, which take longitude before latitude and
 * return endpoints as {longitude, latitude}.
 */
package app.drone.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoMathTest {

    @Test
    public void distanceIsInMetresWithLongitudeFirst() {
        // One degree along a meridian of the 6378137 m sphere.
        assertEquals(111319.4908, GeoMath.distance(10, 0, 10, 1), 1e-3);
        // One degree of longitude at 60° north is half as long.
        assertEquals(55659.7454, GeoMath.distance(10, 60, 11, 60), 1.0);
    }

    @Test
    public void endpointFollowsTheAzimuth() {
        double[] east = GeoMath.computeEndpoint(10, 0, 1000, 90);
        // Going 1000 m east at the equator moves longitude by 1000 / 111319.4908 ≈ 0.00898 degrees
        // and leaves latitude at 0.
        assertEquals(10 + 1000 / 111319.4908, east[0], 1e-7);
        assertEquals(0, east[1], 1e-9);

        double[] north = GeoMath.computeEndpoint(8.5, 47.3, 500, 0);
        assertEquals(8.5, north[0], 1e-9);
        // The northward endpoint is checked by measuring the distance back, within 2 m.
        assertEquals(500, GeoMath.distance(8.5, 47.3, north[0], north[1]), 2.0);
    }
}
