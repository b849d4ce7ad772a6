/*
 * Exposes the native library vison_main to Java as static native methods. The library is loaded
 * once, when the class is first initialized, so any call fails if that library cannot be loaded.
 */
package com.valdelix.sdk;

public class VNDK {
    static {
        System.loadLibrary("vison_main");
    }

    public static native void setShowLog(boolean show);

    public static native void createStream(int type);

    public static native void addStream(byte[] array, int len);

    public static native void add872Stream(byte[] array, int len);

    public static native void releaseStream();

    public static native byte[] getOneFrame();

    public static native boolean initDecodeH264();

    public static native Define.FrameInfo decodeH264(byte[] array);

    public static native void releaseDecode();

    public static native String getVersion();
}
