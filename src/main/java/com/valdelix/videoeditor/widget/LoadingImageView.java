/*
 * Shows an export preview: the image is drawn first, then a translucent black rectangle covers it
 * from the top down over the share not yet done, then the percentage is written in the middle.
 * setProgress stores a clamped value and invalidates, so the next onDraw paints it.
 */
package com.valdelix.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The export preview: the image is darkened above the part done so far and the percentage is
 * written in the middle.
 */
public class LoadingImageView extends AppCompatImageView {

    private final Paint maskPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.parseColor("#99000000"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 20 is scaled by screen density, so the text is 20 dp tall on any screen.
        textPaint.setTextSize(getResources().getDisplayMetrics().density * 20);
    }

    /** progress 0-100. */
    public void setProgress(int progress) {
        // Clamped to 0..100 so the mask height below never goes negative or taller than the view;
        // 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask bottom is height * (100 - progress) / 100; with height 400 and progress 25 it
        // ends at 300, leaving the bottom quarter bright.
        canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, maskPaint);
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, textPaint);
    }
}
