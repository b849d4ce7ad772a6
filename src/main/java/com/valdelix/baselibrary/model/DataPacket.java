/*
 * Immutable holder that passes one frame's bytes along with its width and height.
 */
package com.valdelix.baselibrary.model;

/**
 * One decoded video frame: its pixel bytes and size.
 */
public class DataPacket {

    private final byte[] data;
    private final int width;
    private final int height;

    public DataPacket(byte[] data, int width, int height) {
        // Keeps the array itself, not a copy, so later writes to it show through getData.
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
