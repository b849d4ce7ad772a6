/*
 * wgs84ToGcj02 evaluates two polynomial-plus-sine fields, offsetLat and offsetLng, at the point
 * measured from (105, 35). It then turns them into degrees using the ellipsoid's radii of
 * curvature at that latitude. gcj02ToWgs84 has no closed form, so it repeats the forward transform
 * and subtracts the remaining error each pass. The in-China test is a plain bounding box, and
 * points outside it pass through both directions unchanged.
 */
package app.drone.util;

import static java.lang.Math.*;

/**
 * Converts between WGS-84 (GPS) and GCJ-02, the offset datum Chinese maps use. Points outside
 * China are not offset. Arrays are {longitude, latitude}, the order of the parameters.
 */
public class GeoTransform {

    /**
     * Ellipsoid constants as the curvature formulas below use them: A is the equatorial radius in
     * metres and EE the squared eccentricity.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static double[] wgs84ToGcj02(double lng, double lat) {
        if (outOfChina(lng, lat)) {
            return new double[]{lng, lat};
        }
        double dLat = offsetLat(lng - 105.0, lat - 35.0);
        double dLng = offsetLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        // magic is 1 - e²·sin²φ. A(1-e²)/magic^1.5 is the meridian radius and A/sqrt(magic)·cosφ
        // the radius of the parallel; dividing by them turns the offsets into degrees.
        double magic = 1 - EE * sin(radLat) * sin(radLat);
        double sqrtMagic = sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * cos(radLat) * PI);
        return new double[]{lng + dLng, lat + dLat};
    }

    /**
     * Inverts wgs84ToGcj02 by iteration, to well under a centimetre.
     */
    public static double[] gcj02ToWgs84(double lng, double lat) {
        double[] wgs = {lng, lat};
        // Fixed-point iteration: starting from the input, it maps forward and subtracts the gap
        // from the guess; ten passes bound the cost.
        for (int i = 0; i < 10; i++) {
            double[] gcj = wgs84ToGcj02(wgs[0], wgs[1]);
            double dLng = gcj[0] - lng, dLat = gcj[1] - lat;
            wgs[0] -= dLng;
            wgs[1] -= dLat;
            // 1e-9 degrees is about 0.1 mm on the ground; the correction is applied before this
            // test, so the returned point includes the last step.
            if (abs(dLng) < 1e-9 && abs(dLat) < 1e-9) {
                break;
            }
        }
        return wgs;
    }

    private static boolean outOfChina(double lng, double lat) {
        // A rectangle, so every point inside it is offset, whatever its country.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * x and y are degrees east of 105 and north of 35; the result is the raw latitude offset
     * before scaling to degrees.
     */
    private static double offsetLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x));
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double offsetLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x));
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
