/*
 * Reuses StatusDialog's window and message view; setState writes the warning_state text into that
 * view, replacing any status text set before.
 */
package com.sj.baselibrary.view;

import android.content.Context;

import com.maginon.maginonairgps.R;

/**
 * The drone's warning, with the state it reports while the warning lasts (the status dialog's look).
 */
public class WarningDialog extends StatusDialog {

    public WarningDialog(Context context) {
        super(context);
    }

    public void setState(byte state) {
        messageView.setText(getContext().getString(R.string.warning_state, state));
    }
}
