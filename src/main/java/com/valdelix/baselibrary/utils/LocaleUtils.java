/*
 * Reads the default locale on every call, so a locale change shows at once; zh_TW and zh_CN both
 * count as Chinese.
 */
package com.valdelix.baselibrary.utils;

import java.util.Locale;

public class LocaleUtils {

    /**
     * True when the default locale's language is Chinese, whatever the region.
     */
    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
