/*
 * Reads the saved user from the "user_data" preferences, where it is kept as Gson JSON under
 * "bean_json". getUser returns null when nothing is stored or the stored text is empty; otherwise
 * it parses a new UserBean on each call.
 */
package app.drone.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.drone.DroneApp;
import com.google.gson.Gson;
import com.sj.baselibrary.remote.model.UserBean;
import com.valdelix.baselibrary.utils.ByteUtils;

public class UserStore {

    private final SharedPreferences prefs;

    public UserStore() {
        this.prefs = DroneApp.getInstance().getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    public UserBean getUser() {
        String json = prefs.getString("bean_json", null);
        if (ByteUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, UserBean.class);
    }

}
