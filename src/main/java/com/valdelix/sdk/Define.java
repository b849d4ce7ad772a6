/*
 * Wraps a decoded picture for code that receives frames from the VNDK bindings: the pixel bytes
 * plus the width and height needed to read them, all fixed at construction.
 */
package com.valdelix.sdk;

/**
 * Types the VNDK bindings hand back.
 */
public class Define {

    /**
     * A decoded picture: I420 bytes (Y plane, then U, then V) of width x height, or null when nothing was decoded.
     */
    public static class FrameInfo {

        /**
         * I420 layout: width*height luma bytes, then two quarter-size chroma planes, so 640x480
         * takes 460,800 bytes.
         */
        private final byte[] frame;
        private final int width;
        private final int height;

        public FrameInfo(byte[] frame, int width, int height) {
            this.frame = frame;
            this.width = width;
            this.height = height;
        }

        public byte[] getFrame() {
            return frame;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
