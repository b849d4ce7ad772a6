/*
 * Static helpers built on one context saved by init. init must run before getAppName or
 * getVersionName, because both dereference that context. The application context is kept when
 * there is one, so this static field holds no activity. The remaining methods delegate to
 * preferences, LocaleUtils and DeviceUtils.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import app.drone.util.FlyPreferences;

/**
 * Holds the application context given to init, and answers questions about the installed app.
 */
public class AppUtils {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppName() {
        // loadLabel returns the label from the manifest, resolved for the current locale.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The manifest's versionName, or "" when the package is not found.
     */
    public static String getVersionName() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Unit setting 5 is the imperial one (feet, mph).
     */
    public static boolean isImperial() {
        return FlyPreferences.getInstance().getUnit() == 5;
    }

    public static boolean isChineseLocale() {
        return LocaleUtils.isChinese();
    }

    public static boolean preferAmap() {
        return DeviceUtils.useAMapByDefault();
    }
}
