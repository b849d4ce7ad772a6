/*
 * Tells which app build is running by comparing the package name from AppUtils.getContext() with
 * fixed names. Several checks are aliases of others. isDroneFamily matches three builds, including
 * the ones that isDroneFamilyVariant and isF11 each match alone. hasModeSwitch and
 * isFileLogEnabled turn these checks into feature switches.
 */
package app.drone.util;

import com.valdelix.baselibrary.utils.AppUtils;

public class ModelChecker {

    public static boolean isDroneFamilyVariant() {
        return AppUtils.getContext().getPackageName()
                .equals("com.valdelix.macrochip.ruko.bwine");
    }

    public static boolean isF35() {
        return AppUtils.getContext().getPackageName()
                .equals("com.valdelix.macrochip.sj.contixo.f35");
    }

    public static boolean isDeGps() {
        return AppUtils.getContext().getPackageName()
                .equals("com.valdelix.macrochip.sj.de.gps");
    }

    public static boolean isAirGps() {
        return AppUtils.getContext().getPackageName()
                .equals("com.maginon.maginonairgps");
    }

    /**
     * True for any of three package names, so it overlaps with isF11 and isDroneFamilyVariant.
     */
    public static boolean isDroneFamily() {
        String packageName = AppUtils.getContext().getPackageName();
        return packageName
                .equals("com.valdelix.macrochip.ruko.drone") ||
                packageName
                        .equals("com.valdelix.macrochip.ruko.drone.f11") ||
                packageName
                        .equals("com.valdelix.macrochip.ruko.bwine");
    }

    public static boolean isF11() {
        return AppUtils.getContext().getPackageName()
                .equals("com.valdelix.macrochip.ruko.drone.f11");
    }


    public static boolean isFPro() {
        return AppUtils.getContext().getPackageName()
                .equals("com.valdelix.macrochip.sj.f.pro");
    }

    public static boolean isProModel() {
        return AppUtils.getContext().getPackageName()
                .equals("com.valdelix.macrochip.sj.gps.pro");
    }

    /**
     * Gives the same result as isFPro.
     */
    public static boolean isAltProModel() {
        return isFPro();
    }

    /**
     * Gives the same result as isDroneFamily.
     */
    public static boolean isControllerModel() {
        return isDroneFamily();
    }

    public static boolean isJL700Series() {
        return AppUtils.getContext().getPackageName()
                .equals("com.valdelix.macrochip.jl700");
    }

    /**
     * The GPS builds have the TF resolution switch.
     */
    public static boolean hasModeSwitch() {
        // True for any of the three GPS builds checked here.
        return isAirGps() || isDeGps() || isProModel();
    }

    /**
     * File logging follows isAirGps alone.
     */
    public static boolean isFileLogEnabled() {
        return isAirGps();
    }

}
