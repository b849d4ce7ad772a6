/*
 * Process-wide settings held in mutable statics; nothing here is final, so any code can change
 * them at run time.
 */
package com.valdelix.baselibrary.model;

import app.snapshot.SnapshotHelper;

import java.util.Locale;

public class ConfigureInfo {
    @Deprecated
    public static String version = "1.4.5";
    /**
     * Captured once when the class loads, so a later change of the system locale is not picked up.
     */
    public static Locale locale = Locale.getDefault();
    public static boolean checkTcp = true;
    public static int exitAppDelayed = 30 * 1000;
    public static SnapshotHelper.ShootMode IMAGE_SAVE_TYPE = SnapshotHelper.ShootMode.LOCAL_REMOTE_ORIGINAL;
    /**
     * FileLogger reads this only when its class loads: 0 names the log file by day, any other
     * value names it by second.
     */
    public static int LOG_SAVE_TYPE = 0;
    public static boolean LOG_SHOW_DELETE_ALL = true;
    public static boolean LOG_SHOW_PASSWORD = false;
    public static boolean CAUGHT_EXCEPTION = true;
    public static boolean ORIGINAL_FILTER = true;
    public static boolean SUB_CAMERA_SCALE = true;
    public static boolean NETWORK_TRANSPORT_CONTROL = true;
    public static boolean USB_TRANSPORT = false;
}
