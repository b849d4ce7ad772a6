/*
 * Pixel presets plus CUSTOM, whose width and height are set at run time.
 */
package com.valdelix.baselibrary.model;

public enum MediaPixel {
    P_VGA,
    P_480,
    P_720,
    P_1080,
    P_2K,
    P_2K_2048,
    P_27K,
    P_4K,
    P_4K_4096,
    P_4K_4096_2160,
    P_4K_4800_2700,
    P_4K_5184_3040,
    P_6K,
    P_6K_6144_3456,
    CUSTOM,
    ;


    public int customWidth;
    public int customHeight;

    /**
     * CUSTOM is one shared constant, so each call overwrites the size seen by every holder of
     * CUSTOM; the fixed presets keep 0 in both fields.
     */
    public static MediaPixel setCustom(int width, int height) {
        CUSTOM.customWidth = width;
        CUSTOM.customHeight = height;
        return CUSTOM;
    }

    public int getCustomHeight() {
        return customHeight;
    }

    public int getCustomWidth() {
        return customWidth;
    }
}
