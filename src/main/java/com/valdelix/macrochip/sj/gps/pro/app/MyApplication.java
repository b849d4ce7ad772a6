/*
 * Application class that extends DroneApp, keeps a static reference to itself for other code to
 * reach through getInstance(), and writes the app name and version to the file log on startup.
 */
package com.valdelix.macrochip.sj.gps.pro.app;

import app.drone.DroneApp;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.utils.FileLogger;

public class MyApplication extends DroneApp {

    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate(); getInstance() returns null before this runs.
        instance = this;
        FileLogger.log(String.format("APP:%s APP version:%s", getString(R.string.app_name), "1.1.0"));
    }
}
