/*
 * Robolectric runs the empty __staticInitializer__ in place of VNDK's static initializer, skipping
 * its static setup, and sends the shadowed calls to VisonMain.
 */
package com.valdelix.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library vison_main under Robolectric: VNDK's native methods run the plain-Java
 * VisonMain (stubs/) instead. Registered in robolectric.properties.
 */
@Implements(VNDK.class)
public class ShadowVNDK {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void createStream(int type) {
        VisonMain.createStream(type);
    }

    @Implementation
    protected static void addStream(byte[] array, int len) {
        VisonMain.addStream(array, len);
    }

    @Implementation
    protected static void add872Stream(byte[] array, int len) {
        VisonMain.addStream(array, len);
    }

    @Implementation
    protected static void releaseStream() {
        VisonMain.releaseStream();
    }

    @Implementation
    protected static byte[] getOneFrame() {
        return VisonMain.getOneFrame();
    }

    @Implementation
    protected static boolean initDecodeH264() {
        return VisonMain.initDecodeH264();
    }

    @Implementation
    protected static Define.FrameInfo decodeH264(byte[] array) {
        return VisonMain.decodeH264(array);
    }

    @Implementation
    protected static void releaseDecode() {
        VisonMain.releaseDecode();
    }
}
