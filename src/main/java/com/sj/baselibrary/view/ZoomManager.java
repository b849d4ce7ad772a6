/*
 * Keeps one process-wide zoom value and the bottom popup that edits it. getInstance creates the
 * manager lazily; show builds the popup, slider and label on first use and reuses them afterwards,
 * so the panel keeps the first anchor's context. Slider moves go through setZoom, which clamps the
 * value and mirrors it on the panel, and only then reach the listener; code that calls setZoom
 * directly updates the panel without notifying anyone. release dismisses the popup and drops the
 * instance, so the next getInstance starts again at zoom 1 with no listener.
 */
package com.sj.baselibrary.view;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.maginon.maginonairgps.R;

/**
 * The picture zoom, 1 to 5 in steps of 0.5, and its panel: a slider with the value shown at the bottom of the screen.
 */
public final class ZoomManager {

    public static final float MIN = 1f;
    public static final float MAX = 5f;
    private static final float STEP = 0.5f;

    private static ZoomManager instance;

    private float zoom = MIN;
    private OnZoomChangeListener listener;
    private PopupWindow popup;
    private SeekBar seekBar;
    private TextView label;

    public interface OnZoomChangeListener {
        void onZoomChanged(float zoom);
    }

    private ZoomManager() {
    }

    public static ZoomManager getInstance() {
        if (instance == null) {
            instance = new ZoomManager();
        }
        return instance;
    }

    /**
     * Dismissing first keeps the popup from staying on screen after the manager that holds it is
     * discarded.
     */
    public static void release() {
        if (instance != null && instance.popup != null) {
            instance.popup.dismiss();
        }
        instance = null;
    }

    public float getZoom() {
        return zoom;
    }

    /** Sets the zoom (kept within 1..5) and shows it on the panel; the listener hears only the slider. */
    public void setZoom(float zoom) {
        this.zoom = Math.max(MIN, Math.min(MAX, zoom));
        if (seekBar != null) {
            // Maps the zoom to a slider position: 2.5 gives round(1.5 / 0.5) = 3. Progress set
            // from code arrives with fromUser false, so it does not loop back to the listener.
            seekBar.setProgress(Math.round((this.zoom - MIN) / STEP));
            label.setText(label.getResources().getString(R.string.video_zoom_value, this.zoom));
        }
    }

    public void setOnZoomChangeListener(OnZoomChangeListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        if (popup == null) {
            LinearLayout panel = new LinearLayout(anchor.getContext());
            panel.setGravity(Gravity.CENTER_VERTICAL);
            label = new TextView(anchor.getContext());
            label.setTextColor(anchor.getResources().getColor(R.color.video_panel_text));
            seekBar = new SeekBar(anchor.getContext());
            // Four zoom units in half steps give a maximum of 8, so the slider has 9 positions: 0
            // is 1x and 8 is 5x.
            seekBar.setMax(Math.round((MAX - MIN) / STEP));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        setZoom(MIN + progress * STEP);
                        if (listener != null) {
                            listener.onZoomChanged(zoom);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            panel.addView(label);
            panel.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            // The last argument makes the popup focusable, and together with outside touch a tap
            // beyond the panel dismisses it.
            popup = new PopupWindow(panel, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(anchor.getResources().getColor(R.color.video_panel_background)));
            popup.setOutsideTouchable(true);
            // Fills the new slider and label from the current zoom, because setZoom skipped them
            // while they did not exist.
            setZoom(zoom);
        }
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
