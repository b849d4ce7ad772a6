package com.sj.baselibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.maginon.maginonairgps.R;

/**
 * The drone's warning, with the state it reports while the warning lasts.
 */
public class WarningDialog extends Dialog {

    private final TextView messageView;

    public WarningDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_message);
        setTitle(R.string.warning);
        messageView = findViewById(R.id.dialog_message);
    }

    public void setState(byte state) {
        messageView.setText(getContext().getString(R.string.warning_state, state));
    }
}
