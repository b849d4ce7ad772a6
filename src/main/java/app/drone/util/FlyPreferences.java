/*
 * A lazily created singleton over the private "fly_param4" preferences file, with typed getters
 * and setters for flight settings. Distance, fly altitude, return altitude and novice keys carry
 * DroneApp.keyPrefix, so each prefix keeps its own values while the other keys are shared. Most
 * setters write synchronously with commit and return whether it succeeded. setZoneSetting stores
 * Gson JSON with apply and returns nothing.
 */
package app.drone.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.drone.DroneApp;
import com.google.gson.Gson;
import com.sj.baselibrary.model.ZoneSetting;
import com.valdelix.baselibrary.utils.ByteUtils;

public class FlyPreferences {
    private static FlyPreferences instance = null;
    private SharedPreferences sp;

    private FlyPreferences() {
        // Built from the application context, which lasts as long as the process the singleton
        // lives in.
        sp = DroneApp.getInstance().getApplicationContext().getSharedPreferences("fly_param4", Context.MODE_PRIVATE);
    }

    /*
    静态工厂方法，老JAVA程序员，眼熟不？:D
     */
    public static FlyPreferences getInstance() {
        if (instance == null) {
            instance = new FlyPreferences();
        }
        return instance;
    }

    public int getDistance() {
        String key = DroneApp.keyPrefix + "_distance";
        // Returns 30 until setDistance has stored a value under the same prefixed key.
        return sp.getInt(key, 30);
    }

    public String getDroneSerialNumber() {
        return sp.getString("drone_serial_number", null);
    }

    public int getDroneType() {
        return sp.getInt("drone_type", 0);
    }

    public int getFlyAltitude() {
        String key = DroneApp.keyPrefix + "_fly_altitude";
        return sp.getInt(key, 30);
    }

    public int getReturnAltitude() {
        String key = DroneApp.keyPrefix + "_return_altitude";
        return sp.getInt(key, 20);
    }

    public int getShowEmailCount() {
        return sp.getInt("show_email_count", 0);
    }

    public int getTfResolution() {
        return sp.getInt("tf_resolution", 3);
    }

    public int getUnit() {
        // The default unit depends on the model: 5 for the JL700 series and 10 otherwise; a value
        // stored by setUnit overrides both.
        if (ModelChecker.isJL700Series()) {
            return sp.getInt("unit", 5);
        }
        return sp.getInt("unit", 10);
    }

    public ZoneSetting getZoneSetting() {
        // When no JSON is stored, or it is empty, a default-constructed ZoneSetting is returned
        // instead of null.
        ZoneSetting setting = new ZoneSetting();
        String json = sp.getString("zone_setting_json", "");
        if (!ByteUtils.isEmpty(json)) {
            setting = new Gson().fromJson(json, ZoneSetting.class);
        }
        return setting;
    }

    public boolean isNovice() {
        String key = DroneApp.keyPrefix + "_novice";
        return sp.getBoolean(key, true);
    }

    public boolean isOpenAudio() {
        return sp.getBoolean("open_audio", true);
    }

    public boolean isShowFlyLine() {
        return sp.getBoolean("show_fly_line", true);
    }

    public boolean isShowTextHint() {
        return sp.getBoolean("show_text_hint", true);
    }

    public boolean setDroneSerialNumber(String code) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("drone_serial_number", code);
        // commit blocks until the write finishes and reports success; a null code removes the key,
        // so the getter returns null again.
        return editor.commit();
    }

    public void setZoneSetting(ZoneSetting setting) {
        String json = new Gson().toJson(setting);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("zone_setting_json", json);
        // apply writes in the background, so there is no success result to return, unlike the
        // other setters.
        editor.apply();
    }

    public boolean setDistance(int distance) {
        // Uses the same prefixed key as getDistance, so values saved under one prefix are not read
        // under another.
        String key = DroneApp.keyPrefix + "_distance";
        return sp.edit().putInt(key, distance).commit();
    }

    public boolean setFlyAltitude(int flyAltitude) {
        String key = DroneApp.keyPrefix + "_fly_altitude";
        return sp.edit().putInt(key, flyAltitude).commit();
    }

    public boolean setNovice(boolean novice) {
        String key = DroneApp.keyPrefix + "_novice";
        return sp.edit().putBoolean(key, novice).commit();
    }

    public boolean setOpenAudio(boolean audio) {
        return sp.edit().putBoolean("open_audio", audio).commit();
    }

    public boolean setReturnAltitude(int value) {
        String key = DroneApp.keyPrefix + "_return_altitude";
        return sp.edit().putInt(key, value).commit();
    }

    public boolean setShowEmailCount(int count) {
        return sp.edit().putInt("show_email_count", count).commit();
    }

    public boolean setShowFlyLine(boolean showFlyLine) {
        return sp.edit().putBoolean("show_fly_line", showFlyLine).commit();
    }

    public boolean setShowTextHint(boolean showTextHint) {
        return sp.edit().putBoolean("show_text_hint", showTextHint).commit();
    }

    public boolean setTfResolution(int res) {
        return sp.edit().putInt("tf_resolution", res).commit();
    }

    public boolean setUnit(int unit) {
        return sp.edit().putInt("unit", unit).commit();
    }
}
