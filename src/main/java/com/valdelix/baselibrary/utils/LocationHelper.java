/*
 * Wraps the system LocationManager. It returns the first cached fix found among enabled providers,
 * registers and removes update listeners, and computes the great-circle distance between two
 * coordinates with the haversine formula. Permission lint is suppressed, so callers must hold
 * location permission before using the instance methods.
 */
package com.valdelix.baselibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public class LocationHelper {

    private final LocationManager locationManager;

    public LocationHelper(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static double toRadians(double deg) {
        return deg * Math.PI / 180;
    }


    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        Location location = null;

        // true limits the list to enabled providers, and the order they come back in decides which
        // fix is returned, not the age or accuracy of the fix.
        List<String> providers = locationManager.getProviders(true);

        int size = providers.size();
        for (int i = 0; i < size; i++) {
            location = locationManager.getLastKnownLocation(providers.get(i));
            if (location != null) {
                break;
            }
        }
        // Null when no enabled provider has a cached fix, including when no provider is enabled.
        return location;
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    @SuppressLint("MissingPermission")
    public void requestGpsUpdates(LocationListener locationListener) {
        // Asks for GPS updates at most every 1000 ms with no minimum distance, so any movement is
        // reported.
        requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
    }

    public void removeLocationListener(LocationListener listener) {
        // Unregisters the listener from every provider it was registered with.
        locationManager.removeUpdates(listener);
    }


    /**
     * 获取2个经纬度的距离（精确后 4位小数）
     *
     * @param longitude1 经度1
     * @param latitude1  纬度1
     * @param longitude2 经度2
     * @param latitude2  纬度2
     * @return 距离（单位米）
     */
    public static double distance(double longitude1, double latitude1,
                                  double longitude2, double latitude2) {
        // 纬度
        double lat1 = toRadians(latitude1);
        double lat2 = toRadians(latitude2);
        // 经度
        double lng1 = toRadians(longitude1);
        // a and b below are the latitude and longitude differences in radians; s becomes the
        // central angle from the haversine formula.
        double lng2 = toRadians(longitude2);
        // 纬度之差
        double a = lat1 - lat2;
        // 经度之差
        double b = lng1 - lng2;
        // 计算两点距离的公式
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
        // 弧长乘地球半径, 返回单位: 米
        s = s * 6378137;
        // 6378137 m is the WGS-84 equatorial radius. Rounding keeps four decimals, so 1234.567891
        // becomes 1234.5679, and one degree of latitude at the equator gives 111319.4908.
        s = (double) Math.round(s * 10000) / 10000;
        return s;
    }
}
