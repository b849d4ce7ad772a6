/*
 * Static width and height, in pixels, that photos are saved at; VrManager.capturePhoto sets them
 * from a MediaPixel before each snapshot. Each listed MediaPixel maps to a fixed size, CUSTOM
 * takes the size carried by the value, and any other value falls back to 3840×2160.
 */
package app.core.camera.config;

import com.valdelix.baselibrary.model.MediaPixel;

/**
 * The size photos are saved at; set from the MediaPixel a photo is taken with.
 */
public final class ImageSize {

    /**
     * Holds 3840×2160 until set is first called.
     */
    public static int width = 3840;
    public static int height = 2160;

    private ImageSize() {
    }

    public static void set(MediaPixel pixel) {
        // A null pixel throws NullPointerException at this enum switch.
        switch (pixel) {
            case P_VGA: set(640, 480); break;
            case P_480: set(854, 480); break;
            case P_720: set(1280, 720); break;
            case P_1080: set(1920, 1080); break;
            case P_2K: set(2560, 1440); break;
            case P_2K_2048: set(2048, 1152); break;
            case P_27K: set(2704, 1520); break;
            case P_4K_4096: set(4096, 2304); break;
            case P_4K_4096_2160: set(4096, 2160); break;
            case P_4K_4800_2700: set(4800, 2700); break;
            case P_4K_5184_3040: set(5184, 3040); break;
            case P_6K: set(5760, 3240); break;
            case P_6K_6144_3456: set(6144, 3456); break;
            case CUSTOM: set(pixel.getCustomWidth(), pixel.getCustomHeight()); break;
            default: set(3840, 2160); break;
        }
    }

    private static void set(int w, int h) {
        width = w;
        height = h;
    }
}
