/*
 * Draws one green outlined box over the video and turns touch drags into calls to start or stop
 * following. The same Rect holds both the user's drag and the tracker box set from outside, so
 * onDraw shows whichever was written last. Touches are ignored until setTouch(true).
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay on the video for visual tracking. While touch is on, dragging a box picks the target
 * (reported in view pixels on release) and a tap without a drag stops following. The tracker's
 * box is drawn through setFollowRect.
 */
public class FollowView extends View {

    /** Boxes smaller than this (in px, either side) count as a tap. */
    private static final int MIN_SIZE = 20;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect box = new Rect();
    /**
     * When false, onTouchEvent returns false, so touches pass to the views below.
     */
    private boolean touch;
    private float downX, downY;
    private OnFollowListener listener;

    public FollowView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp wide: at density 2.0 it is 6 px.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GREEN);
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public void setOnFollowListener(OnFollowListener listener) {
        this.listener = listener;
    }

    public void setFollowRect(Rect rect) {
        // The values are copied into box, so the caller may reuse its Rect.
        box.set(rect);
        invalidate();
    }

    public void clear() {
        box.setEmpty();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touch) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On down only the start point is kept; the old box stays drawn until the first
                // move.
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // min and max normalise the corners, so a drag up and to the left still gives a
                // box with positive size.
                box.set((int) Math.min(downX, x), (int) Math.min(downY, y), (int) Math.max(downX, x), (int) Math.max(downY, y));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                box.set((int) Math.min(downX, x), (int) Math.min(downY, y), (int) Math.max(downX, x), (int) Math.max(downY, y));
                // Down at (100,100) and up at (40,60) gives the box (40,60)-(100,100), 60 by 40
                // px, which starts following with (40,60,60,40). A box 15 px wide counts as a tap
                // and stops following.
                if (box.width() < MIN_SIZE || box.height() < MIN_SIZE) {
                    clear();
                    if (listener != null) {
                        listener.onFollowStop();
                    }
                } else {
                    invalidate();
                    if (listener != null) {
                        listener.onFollowStart(box.left, box.top, box.width(), box.height());
                    }
                }
                break;
        }
        // Returning true on down is what keeps the move and up events coming.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!box.isEmpty()) {
            canvas.drawRect(box, paint);
        }
    }

    public interface OnFollowListener {
        void onFollowStart(int x, int y, int w, int h);

        void onFollowStop();
    }
}
