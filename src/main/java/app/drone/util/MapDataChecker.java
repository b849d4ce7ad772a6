/*
 * Asks the AMap CoordinateConverter whether it has map data at the given latitude and longitude,
 * taken in that order.
 */
package app.drone.util;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;

public class MapDataChecker {

    public static boolean isMapDataAvailable(Context context, double lat, double lng) {
        CoordinateConverter converter = new CoordinateConverter(context);
        return converter.isAMapDataAvailable(lat, lng);
    }

}
