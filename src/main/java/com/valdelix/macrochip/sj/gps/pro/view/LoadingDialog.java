/*
 * Wraps a non-cancelable AlertDialog whose whole window shows an inflated loading layout, and
 * checks isShowing before show and dismiss so that repeated calls change nothing.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.maginon.maginonairgps.R;

public class LoadingDialog {

    private Dialog dialog;
    private View contentView;

    public LoadingDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_map_data_loading, null);
        builder.setCancelable(false);
        dialog = builder.create();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
            // The layout is put on the window only after show(), because AlertDialog installs its
            // own layout when it is first shown and would replace one set earlier. The null
            // background removes the default dialog frame.
            Window window = dialog.getWindow();
            window.setContentView(contentView);
            window.setBackgroundDrawable(null);
        }
    }

}
