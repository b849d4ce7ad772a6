/*
 * Robolectric runs this empty __staticInitializer__ in place of JNIManage's own static
 * initializer, skipping its static setup.
 */
package com.valdelix.macrochip.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native tracking library under Robolectric: JNIManage's native methods run the
 * plain-Java HandTracker (stubs/) instead. Registered in robolectric.properties.
 */
@Implements(JNIManage.class)
public class ShadowJNIManage {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void initHandFilePath(String path) {
        // the template tracker needs none of the library's configuration files
    }

    @Implementation
    protected static boolean setYUVData(byte[] frame, int width, int height, int[] result, boolean dataReady, int[] parameters) {
        return HandTracker.setYUVData(frame, width, height, result, dataReady, parameters);
    }

    @Implementation
    protected static boolean detectHand(byte[] frame, int width, int height) {
        return HandDetector.detectHand(frame, width, height);
    }
}
