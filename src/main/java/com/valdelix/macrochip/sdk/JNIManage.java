/*
 * Three static native calls that share the one library loaded by the static block. The frame calls
 * take raw byte arrays plus sizes and return results through caller-supplied int arrays or
 * booleans.
 */
package com.valdelix.macrochip.sdk;

/**
 * Native bindings of the target tracker. The library loads when this class is first used.
 */
public class JNIManage {
    static {
        // A missing or incompatible library throws UnsatisfiedLinkError while the class
        // initialises.
        System.loadLibrary("hand_track");
    }

    /** The folder holding the tracker's configuration files (extracted from assets/hand_file). */
    public static native void initHandFilePath(String path);

    /**
     * Tracks the target in one frame (YUV, luma plane first). With dataReady the target is taken
     * from parameters (x, y, w, h in 1280×720 coordinates); result gets the box in the same
     * coordinates. Returns true when the target is lost.
     */
    public static native boolean setYUVData(byte[] frame, int width, int height, int[] result, boolean dataReady, int[] parameters);

    /** Looks for an open hand in one frame (I420, as setYUVData takes it); true when one is seen. */
    public static native boolean detectHand(byte[] frame, int width, int height);
}
