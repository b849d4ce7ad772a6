/*
 * Shades a pie wedge over the image that grows clockwise from the top as progress rises;
 * setProgress stores the value and triggers a redraw. The wedge is drawn on a rectangle that
 * reaches 400 px past every edge, so its curved side falls outside the view and the visible shade
 * sweeps like a clock hand.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class PhotoAnimView extends androidx.appcompat.widget.AppCompatImageView {
    private Paint paint;
    /**
     * Degrees per progress unit: 25 gives 90 and 100 gives a full 360.
     */
    private static float sweepPerStep=3.6f;
    private int progress=0;
    private RectF arcBounds;
    public PhotoAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint=new Paint();
        paint.setColor(Color.parseColor("#60000000"));
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // arcBounds is created in onLayout, so drawing depends on a layout pass having run first.
        canvas.drawArc(arcBounds,-90,progress*sweepPerStep,true,paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 使用负坐标扩展绘图区域
        arcBounds = new RectF(
                -400, -400,
                getWidth() + 400,
                getHeight() + 400
        );
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
