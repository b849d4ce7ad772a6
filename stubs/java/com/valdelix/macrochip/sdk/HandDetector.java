package com.valdelix.macrochip.sdk;

/**
 * Stand-in for the hand detector of the native library behind JNIManage.detectHand, in plain Java:
 * a hand is seen when skin-coloured chroma (Cb 77..127, Cr 133..173) covers at least an eighth of
 * the frame's chroma samples.
 */
public final class HandDetector {

    private HandDetector() {
    }

    public static boolean detectHand(byte[] frame, int width, int height) {
        int cw = width / 2, ch = height / 2;
        int plane = cw * ch;
        if (width <= 0 || height <= 0 || frame == null || frame.length < width * height + 2 * plane) {
            return false;
        }
        int u0 = width * height, v0 = u0 + plane, skin = 0;
        for (int i = 0; i < plane; i++) {
            int cb = frame[u0 + i] & 0xFF, cr = frame[v0 + i] & 0xFF;
            if (cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173) {
                skin++;
            }
        }
        return skin * 8 >= plane;
    }
}
