/*
 * Measures and lays out as a horizontal bar with width and height swapped, then rotates the canvas
 * a quarter turn to draw it upright. Touches are refused.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The gimbal angle bar: a seek bar turned upright, 0 at the top. It only shows the angle; the
 * up/down buttons beside it move the gimbal.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed swapped and the measured sizes swapped back, so a 40 by 300 slot
        // measures the bar as 300 wide.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Layout gets the swapped size, so the track spans the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    /** The bar lays out its track for its own width, so a new position is laid out upright again. */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by 90 degrees moves the drawing left of the view; translating by -width in the
        // rotated frame brings it back into place.
        canvas.rotate(90);
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, so drags never move the angle from here.
        return false;
    }
}
