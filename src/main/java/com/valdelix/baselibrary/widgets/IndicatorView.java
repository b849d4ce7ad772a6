/*
 * Draws dots from two inputs: size, set by the owner, and the selected index, copied from a
 * ViewPager and updated by its page callbacks. A change to either one redraws the view. Dot size
 * and spacing come from the view height alone.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A centred row of dots, one per page, with the current page's dot in white.
 */
public class IndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;
    private int selected;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    /**
     * Marks the pager's current page now and after each page change.
     */
    public void setViewPager(ViewPager viewPager) {
        selected = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        float step = radius * 3;
        // Centres are 3 radii apart. With height 20, width 200 and 3 dots, the radius is 10 and
        // the step is 30, so the first centre is at (200 - 60) / 2 = 70, then 100 and 130. A size
        // of 0 draws nothing.
        float startX = (getWidth() - step * (size - 1)) / 2f;
        for (int i = 0; i < size; i++) {
            paint.setColor(i == selected ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(startX + step * i, radius, radius, paint);
        }
    }
}
