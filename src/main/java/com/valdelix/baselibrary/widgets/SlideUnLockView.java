/*
 * Keeps the thumb position in offset, which only touch events change, and draws from it: the
 * track, then the label, then the thumb on top. The thumb is a circle as wide as the view is tall,
 * so it travels from 0 to range() pixels. A release always resets offset, so the listener fires at
 * most once per gesture.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-confirm track: the thumb follows the finger from the left end; released past 90 % of
 * the way it reports onUnlock once, otherwise it springs back.
 */
public class SlideUnLockView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String text = "";
    private float offset;
    private boolean dragging;
    private SlideUnlockListener listener;

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(CharSequence text) {
        this.text = String.valueOf(text);
        invalidate();
    }

    public void setSlideUnlockListener(SlideUnlockListener listener) {
        this.listener = listener;
    }

    private float range() {
        // Clamped to 0 so that a view narrower than it is tall leaves no travel instead of a
        // negative range.
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press on the thumb starts a slide.
                dragging = event.getX() <= offset + getHeight();
                // Returning false for a miss means the view gets no later events from this
                // gesture.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    offset = Math.max(0, Math.min(range(), event.getX() - getHeight() / 2f));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Computed before offset resets. With width 300 and height 60, range is 240, so
                // offset must reach 216, which means the finger is at x 246 or more. A cancel
                // never unlocks.
                boolean unlocked = dragging && event.getAction() == MotionEvent.ACTION_UP && offset >= range() * 0.9f;
                dragging = false;
                offset = 0;
                invalidate();
                if (unlocked && listener != null) {
                    listener.onUnlock();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), r = h / 2f;
        rect.set(0, 0, getWidth(), h);
        paint.setColor(0xFF455A64);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // Centres the text between the resting thumb's right edge and the track end. Subtracting
        // half of ascent plus descent centres it vertically on r.
        canvas.drawText(text, getWidth() / 2f + r, r - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(0xFF2E7D32);
        // A radius of r - 2 leaves a 2 px ring of track around the thumb.
        canvas.drawCircle(offset + r, r, r - 2, paint);
    }

    public interface SlideUnlockListener {
        void onUnlock();
    }
}
