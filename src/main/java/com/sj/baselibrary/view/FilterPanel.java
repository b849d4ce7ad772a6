/*
 * A process-wide singleton that builds one PopupWindow holding a FilterView on the first show and
 * reuses it afterwards. release dismisses the popup and drops the instance, so the next
 * getInstance builds a new popup with a fresh context.
 */
package com.sj.baselibrary.view;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.maginon.maginonairgps.R;

/**
 * The filter picker: a FilterView shown at the bottom of the screen; a pick goes to the listener.
 */
public final class FilterPanel {

    private static FilterPanel instance;

    private FilterView.OnFilterSelectedListener listener;
    private PopupWindow popup;

    private FilterPanel() {
    }

    public static FilterPanel getInstance() {
        if (instance == null) {
            instance = new FilterPanel();
        }
        return instance;
    }

    /**
     * Call this when the owning screen goes away, since the popup holds the anchor's context.
     */
    public static void release() {
        if (instance != null && instance.popup != null) {
            instance.popup.dismiss();
        }
        instance = null;
    }

    public void setOnFilterSelectedListener(FilterView.OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        if (popup == null) {
            FilterView view = new FilterView(anchor.getContext());
            // The lambda reads the listener field at pick time, so a listener set after the popup
            // was built still receives picks.
            view.setOnFilterSelectedListener(type -> {
                if (listener != null) {
                    listener.onFilterSelected(type);
                }
            });
            // The popup is focusable, has a background and accepts outside touches, so a touch
            // outside the panel dismisses it.
            popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(anchor.getResources().getColor(R.color.video_panel_background)));
            popup.setOutsideTouchable(true);
        }
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
