/*
 * Wraps a title-less Dialog built from dialog_confirm and looks up its views once in the
 * constructor. Callers set the icon, the texts and the unlock listener, then call showDialog, and
 * close it with dismissDialog.
 */
package com.sj.baselibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

/**
 * Asks before a flight command: icon, title and message, confirmed by sliding the unlock bar.
 */
public class ConfirmDialog {

    private final Dialog dialog;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final SlideUnLockView slideView;

    public ConfirmDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        iconView = dialog.findViewById(R.id.confirm_icon);
        titleView = dialog.findViewById(R.id.confirm_title);
        messageView = dialog.findViewById(R.id.confirm_message);
        slideView = dialog.findViewById(R.id.confirm_slide);
    }

    public void setIconRes(int resId) {
        // The icon is made visible only here, so it shows once an icon is set.
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setTitleRes(int resId) {
        titleView.setText(resId);
    }

    public void setMessageRes(int resId) {
        messageView.setText(resId);
    }

    public void setSlideTextRes(int resId) {
        // The text is resolved through the dialog's context as a CharSequence, so any styling in
        // the resource is kept.
        slideView.setText(dialog.getContext().getText(resId));
    }

    public void setOnUnlockListener(SlideUnLockView.SlideUnlockListener listener) {
        // Nothing here closes the dialog on unlock; the listener or the caller must call
        // dismissDialog.
        slideView.setSlideUnlockListener(listener);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
