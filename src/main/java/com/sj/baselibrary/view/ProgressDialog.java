/*
 * Wraps a title-less Dialog from dialog_progress. It starts as a confirm prompt, and
 * switchToProgress shows the spinner and hides confirm. Nothing switches it back, so a fresh
 * prompt needs a new instance.
 */
package com.sj.baselibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.maginon.maginonairgps.R;

/**
 * The SD-card format dialog: a message with cancel and confirm. switchToProgress turns it into the
 * progress form (a spinner, cancel only) shown while the drone formats.
 */
public class ProgressDialog {

    private final Dialog dialog;
    private final TextView messageView;

    public ProgressDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        messageView = dialog.findViewById(R.id.progress_message);
    }

    public void switchToProgress() {
        dialog.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.progress_confirm).setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        // The buttons do not close the dialog themselves; the listener must call dismiss.
        dialog.findViewById(R.id.progress_cancel).setOnClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        dialog.findViewById(R.id.progress_confirm).setOnClickListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
