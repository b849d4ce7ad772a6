/*
 * Lazily created singleton over a private SharedPreferences file that holds the no-fly map JSON,
 * the time it was last updated and the phone coordinates where it was fetched. NoFlyZoneChecker
 * reads all three to decide whether to raise a refresh event. Each setter commits synchronously
 * and returns whether the write succeeded.
 */
package app.geofence;

import android.app.Activity;
import android.content.SharedPreferences;

import app.drone.DroneApp;

import com.google.gson.Gson;

import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.valdelix.baselibrary.utils.ByteUtils;

public class NoFlyZoneCache {
    private static NoFlyZoneCache instance;
    private final SharedPreferences prefs;

    private NoFlyZoneCache() {
        prefs = DroneApp.getInstance().getSharedPreferences("no_fly_zone_data", Activity.MODE_PRIVATE);
    }

    public static NoFlyZoneCache getInstance() {
        if (instance == null) {
            instance = new NoFlyZoneCache();
        }
        return instance;
    }

    public long getLastUpdateTime() {
        // Returns 0 when never set, so any current time counts as older than the checker's
        // seven-day limit.
        return prefs.getLong("last_update_time", 0);
    }

    public boolean setLastUpdateTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_update_time", time);
        return editor.commit();
    }

    public AAMapDataBean getMapData() {
        String mapJson = prefs.getString("map_geo_json", null);
        if (!ByteUtils.isEmpty(mapJson)) {
            // Builds a new Gson for each call. Stored JSON that is null or empty gives null
            // instead.
            return new Gson().fromJson(mapJson, AAMapDataBean.class);
        }
        return null;
    }

    public boolean isMapDataEmpty() {
        return ByteUtils.isEmpty(prefs.getString("map_geo_json", null));
    }

    public boolean setMapData(String json) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("map_geo_json", json);
        return editor.commit();
    }

    public double[] getPhoneLocation() {
        // Doubles are stored as raw long bits because SharedPreferences has no double type. An
        // unset key reads as bits 0, which is 0.0.
        long lastLon = prefs.getLong("phone_longitude", 0);
        long lastLat = prefs.getLong("phone_latitude", 0);
        // The order is longitude then latitude, which matches the arguments of setPhoneLocation.
        return new double[]{Double.longBitsToDouble(lastLon), Double.longBitsToDouble(lastLat)};
    }

    /**
     * Stores where the phone was when the map data was fetched, in the form getPhoneLocation reads.
     */
    public boolean setPhoneLocation(double longitude, double latitude) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("phone_longitude", Double.doubleToLongBits(longitude));
        editor.putLong("phone_latitude", Double.doubleToLongBits(latitude));
        return editor.commit();
    }
}
