/*
 * Checks the WGS-84 and GCJ-02 conversions. A point inside China is shifted by between 100 and
 * 1000 m and comes back within 1e-8 degrees when converted back. Points outside are returned
 * exactly unchanged in both directions. Both methods take and return longitude first.
 */
package app.drone.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeoTransformTest {

    @Test
    public void offsetsInsideChinaAndInvertsBack() {
        double[] gcj = GeoTransform.wgs84ToGcj02(116.397, 39.909);
        double shift = GeoMath.distance(116.397, 39.909, gcj[0], gcj[1]);
        assertTrue("shift " + shift, shift > 100 && shift < 1000);

        double[] wgs = GeoTransform.gcj02ToWgs84(gcj[0], gcj[1]);
        assertEquals(116.397, wgs[0], 1e-8);
        assertEquals(39.909, wgs[1], 1e-8);
    }

    @Test
    public void leavesPointsOutsideChinaAlone() {
        assertArrayEquals(new double[]{8.5, 47.3}, GeoTransform.wgs84ToGcj02(8.5, 47.3), 0);
        assertArrayEquals(new double[]{-74.0, 40.7}, GeoTransform.gcj02ToWgs84(-74.0, 40.7), 0);
    }
}
