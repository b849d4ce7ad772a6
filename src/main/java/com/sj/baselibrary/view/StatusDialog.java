/*
 * A titled Dialog using the shared message layout; setStatus formats the status byte into the
 * status_code string. The view is protected so subclasses can write other text into it.
 */
package com.sj.baselibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.maginon.maginonairgps.R;

/**
 * Shows the status code the drone reported with its error message.
 */
public class StatusDialog extends Dialog {

    protected final TextView messageView;

    public StatusDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_message);
        setTitle(R.string.warning);
        messageView = findViewById(R.id.dialog_message);
    }

    public void setStatus(byte status) {
        messageView.setText(getContext().getString(R.string.status_code, status));
    }
}
