/*
 * Geodesic helpers. distance gives the great-circle distance between two points with the haversine
 * formula, on a sphere with the WGS-84 equatorial radius. computeEndpoint gives the point reached
 * from a start along a bearing, using Vincenty's direct formula on the WGS-84 ellipsoid. Both take
 * longitude before latitude, in degrees.
 */
package app.drone.util;

import static java.lang.Math.*;

public class GeoMath {

    /**
     * 根据2个GPS值计算2点之间的距离，单位米
     */
    public static double distance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);
        double s = 2.0 * asin(
                sqrt(pow(sin(a / 2.0), 2.0)
                        + cos(radLat1) * cos(radLat2) * pow(sin(b / 2.0), 2.0)));
        // Multiplies by the sphere radius in metres to turn the central angle into a distance.
        s = s * 6378137.0;
        // Rounds to four decimals, so 12.345678 m becomes 12.3457.
        long s1 = round(s * 10000.0);

        return (double) s1 / 10000L;
    }

    /**
     * 根据起始点GPS值、距离以及角度计算终点的GPS值
     *
     * @param lng      起始点经度
     * @param lat      起始点纬度
     * @param distance 距离
     * @param angle    角度
     */
    public static double[] computeEndpoint(double lng, double lat, int distance, int angle) {
        double s = distance * 1.0;
        double a = 6378137.0;
        double b = 6356752.3142;
        double f = 1 / 298.257223563;
        double lng1 = lng * 1.0;
        double lat1 = lat * 1.0;
        // angle is an azimuth in degrees measured from north, as Vincenty's direct formula
        // expects.
        double alpha1 = toRadians(angle);
        double sinAlpha1 = sin(alpha1), cosAlpha1 = cos(alpha1);

        // 0.017453292519943295 is pi / 180, so the latitude is converted to radians here.
        double tanU1 = (1 - f) * tan(lat1 * 0.017453292519943295);
        double cosU1 = 1 / sqrt((1 + tanU1 * tanU1)), sinU1 = tanU1 * cosU1;
        double sigma1 = atan2(tanU1, cosAlpha1);
        double sinAlpha = cosU1 * sinAlpha1;
        double cosSqAlpha = 1 - sinAlpha * sinAlpha;
        double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
        double cap_a = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double cap_b = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double sinSigma = 0, cosSigma = 0, cosSigma1 = 0, deltaSigma;
        // sigmaP starts at 2 * pi, so the loop below runs at least once.
        double sigma = s / (b * cap_a), sigmaP = 2 * PI;

        // Iterates until sigma changes by less than 1e-12 radians between passes.
        while (abs(sigma - sigmaP) > 1e-12) {
            cosSigma1 = cos(2 * sigma1 + sigma);
            sinSigma = sin(sigma);
            cosSigma = cos(sigma);
            deltaSigma = cap_b * sinSigma * (cosSigma1 + cap_b / 4 * (cosSigma * (-1 + 2 * cosSigma1 * cosSigma1)
                    - cap_b / 6 * cosSigma1 * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cosSigma1 * cosSigma1)));
            sigmaP = sigma;
            sigma = s / (b * cap_a) + deltaSigma;
        }

        double tmp = sinU1 * sinSigma - cosU1 * cosSigma * cosAlpha1;
        double lat2 = atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1,
                (1 - f) * sqrt(sinAlpha * sinAlpha + tmp * tmp));
        double lam = atan2(sinSigma * sinAlpha1, cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1);
        double c = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
        // 经度差由弧度转为角度后加上起始点经度
        double lng2 = lng1 + (lam - (1 - c) * f * sinAlpha * (sigma + c * sinSigma *
                (cosSigma1 + c * cosSigma * (-1 + 2 * cosSigma1 * cosSigma1)))) * 57.29577951308232;

        // lat2 is still in radians and is converted with 180 / pi, while lng2 is already in
        // degrees; the result is {longitude, latitude}.
        return new double[]{lng2, lat2 * 57.29577951308232};
    }

    // 角度转弧度
    private static double toRadians(double angdeg) {
        return angdeg * PI / 180;
    }

}
