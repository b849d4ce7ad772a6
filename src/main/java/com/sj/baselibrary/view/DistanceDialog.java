/*
 * A popup holding the distance warning, with the limit 2000 formatted into the
 * distance_limit_exceeded string. It is shown centred over the anchor's window, and callers
 * dismiss it.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.maginon.maginonairgps.R;

/**
 * Banner shown while the drone is beyond the 2000 m distance limit.
 */
public class DistanceDialog extends PopupWindow {

    public DistanceDialog(Context context) {
        // false makes the popup non-focusable, so the screen below keeps key input while the
        // banner is up.
        super(LayoutInflater.from(context).inflate(R.layout.dialog_message, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ((TextView) getContentView().findViewById(R.id.dialog_message)).setText(context.getString(R.string.distance_limit_exceeded, 2000));
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
