/*
 * Keeps ViewPager's paging but makes it vertical. The transformer undoes the horizontal slide and
 * adds a vertical one, and every touch has x and y swapped, scaled to the view's size, before
 * ViewPager sees it.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages slide up and down: each page is moved back against the horizontal slide
 * and shifted by its height, and touches reach ViewPager with x and y swapped.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turned off because a horizontal edge glow would appear on the wrong axis.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Position -1 is the page above and +1 the page below. At 0.5, a 600 px tall page
                // is held in place horizontally and moved 300 px down.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Scaled by the view's aspect: in a 1000 by 500 view, (250,400) becomes (800,125), so a
        // vertical drag reads as a horizontal one. The event is changed in place.
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapped back, so the child views get the event as it was.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not swapped back, because the event ends here.
        return super.onTouchEvent(swapXY(ev));
    }
}
