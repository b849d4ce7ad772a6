/*
 * A lazily created singleton that keeps the aircraft's last position and heading in the
 * "default_config" preferences. SharedPreferences has no double type, so coordinates are stored as
 * raw long bits and turned back into doubles with longBitsToDouble. saveLocation also writes a
 * save timestamp that no method here reads.
 */
package app.drone.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.drone.DroneApp;

public class PlanePositionStore {

    private static String prefsName = "default_config";
    private static String longitudeKey = "planeLongitude";
    private static String latitudeKey = "planeLatitude";
    private static String angleKey = "plane_angle";
    private static String saveTimeKey = "saveTime";

    private static PlanePositionStore instance;
    private double latitude, longitude;
    private SharedPreferences prefs;

    private PlanePositionStore() {
        prefs = DroneApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static PlanePositionStore getInstance() {
        if (instance == null) {
            instance = new PlanePositionStore();
        }
        return instance;
    }

    /**
     * 获取移动角度
     */
    public int getAngle() {
        return prefs.getInt(angleKey, 0);
    }

    /**
     * 获取位置
     */
    public double[] getLocation() {
        // Missing keys give 0 bits, which decode to 0.0, so an unsaved location reads as {0.0,
        // 0.0}; index 0 is longitude and index 1 is latitude.
        long longitude = prefs.getLong(longitudeKey, 0), latitude = prefs.getLong(latitudeKey, 0);
        return new double[]{Double.longBitsToDouble(longitude), Double.longBitsToDouble(latitude)};
    }

    /**
     * 保存位置信息
     */
    public boolean saveLocation(double longitude, double latitude, int angle) {
        this.longitude = longitude;
        this.latitude = latitude;

        SharedPreferences.Editor editor = prefs.edit();
        // All four values go into one editor, so a single commit writes them together.
        editor.putLong(longitudeKey, Double.doubleToRawLongBits(longitude))
                .putLong(latitudeKey, Double.doubleToRawLongBits(latitude))
                .putInt(angleKey, angle)
                .putLong(saveTimeKey, System.currentTimeMillis());
        return editor.commit();
    }
}
