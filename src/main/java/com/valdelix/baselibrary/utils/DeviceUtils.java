/*
 * Answers one yes/no question from a country code, using the context stored by AppUtils to reach
 * the telephony service.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceUtils {

    /**
     * Without a location fix, the map provider follows the country: AMap in mainland China. The
     * SIM country is used when there is one, else the default locale's region.
     */
    public static boolean useAMapByDefault() {
        String country = null;
        Context context = AppUtils.getContext();
        // Before AppUtils.init the context is null, so only the locale decides.
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) country = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) country = Locale.getDefault().getCountry();
        // SIM codes come in lower case and locale regions in upper case, so the test ignores case.
        return "cn".equalsIgnoreCase(country);
    }
}
