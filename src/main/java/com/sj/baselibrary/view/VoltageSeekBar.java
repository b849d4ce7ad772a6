/*
 * Shows a 0–100 level that cannot be dragged. Every setProgress call swaps in a low-power, normal
 * or low drawable and copies over the old drawable's bounds, so the bar keeps its size without a
 * new layout pass.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;
import app.res.DrawableRes;

public class VoltageSeekBar extends AppCompatSeekBar {
    private boolean lowPower = false;

    public VoltageSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VoltageSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The range is fixed at 0 to 100, so the 30 threshold in setProgress is 30 percent of the
        // bar.
        setMax(100);
        setProgress(0);
    }

    public void showLowPowerDrawable() {
        Rect bounds = getProgressDrawable().getBounds();
        // Forces the low-power drawable whatever the level; the next setProgress picks again from
        // lowPower and progress.
        setProgressDrawable(getResources().getDrawable(DrawableRes.voltage_low_power));
        getProgressDrawable().setBounds(bounds);
    }

    // Consume all touch events so the bar cannot be dragged.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Takes effect on the next setProgress or showLowPowerDrawable call.
     */
    public void setLowPower(boolean lowPower) {
        this.lowPower = lowPower;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Progress 31 with lowPower false picks the normal drawable and 30 picks the low one; with
        // lowPower true the low-power drawable is used at any level.
        Rect bounds = getProgressDrawable().getBounds();
        setProgressDrawable(lowPower ? getResources().getDrawable(DrawableRes.voltage_low_power) :
            progress > 30 ? getResources().getDrawable(DrawableRes.voltage_normal) : getResources().getDrawable(DrawableRes.voltage_low));
        getProgressDrawable().setBounds(bounds);
    }
}
