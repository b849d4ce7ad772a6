/*
 * Describes one text stamp: its text, color, size and margin in dp, and the corner it sits in. The
 * class has no setters, so the defaults stand (white, 14 dp text, 8 dp from the bottom-right
 * corner) and text starts null.
 */
package com.valdelix.baselibrary.model;

import android.graphics.Color;

/**
 * Text stamped in one corner of a photo; margin and size are in dp.
 */
public class Watermark {

    public enum Direction {
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
    }

    private String text;
    private float margin = 8;
    private float size = 14;
    private int color = Color.WHITE;
    private Direction direction = Direction.RIGHT_BOTTOM;

    public String getText() {
        return text;
    }

    public float getMargin() {
        return margin;
    }

    public float getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }

    public Direction getDirection() {
        return direction;
    }
}
