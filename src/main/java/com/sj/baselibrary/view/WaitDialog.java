/*
 * A focusable popup from the shared message layout, centred over the anchor's window. It starts
 * with wait_message, and setMessage replaces the text, even while the popup is showing.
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
 * Asks the user to wait while the drone is busy; a tap outside closes it.
 */
public class WaitDialog extends PopupWindow {

    private final TextView messageView;

    public WaitDialog(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.dialog_message, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        messageView = getContentView().findViewById(R.id.dialog_message);
        messageView.setText(R.string.wait_message);
    }

    public void setMessage(int resId) {
        // Takes a string resource id, not text.
        messageView.setText(resId);
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
