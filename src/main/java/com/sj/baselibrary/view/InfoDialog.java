/*
 * Builds the info text afresh on every show from static fields of DroneApp, one "label: value"
 * line per non-empty field. It then shows the text centred in a focusable popup.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.maginon.maginonairgps.R;

import app.drone.DroneApp;

/**
 * What the drone reported about itself: hardware tag, ids and versions (the backup id and version
 * stand in when the main ones are empty). A tap outside closes it.
 */
public class InfoDialog extends PopupWindow {

    private final TextView infoView;

    public InfoDialog(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.dialog_message, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        infoView = getContentView().findViewById(R.id.dialog_message);
    }

    public void show(View anchor) {
        Context context = infoView.getContext();
        StringBuilder text = new StringBuilder();
        append(text, context.getString(R.string.info_hardware), DroneApp.hardwareTag);
        // The main id wins when it is non-empty; otherwise the backup is used, and if both are
        // empty the line is left out.
        append(text, context.getString(R.string.info_uav_id), TextUtils.isEmpty(DroneApp.uavId) ? DroneApp.backupUavId : DroneApp.uavId);
        append(text, context.getString(R.string.info_uav_version), TextUtils.isEmpty(DroneApp.uavVersion) ? DroneApp.backupUavVersion : DroneApp.uavVersion);
        append(text, context.getString(R.string.info_rc_version), DroneApp.rcVersion);
        append(text, context.getString(R.string.info_version_suffix), DroneApp.versionSuffix);
        // When every field is empty, the text is empty and info_none shows. Otherwise trim drops
        // the last line's newline, so "label: X\n" becomes "label: X".
        infoView.setText(text.length() == 0 ? context.getString(R.string.info_none) : text.toString().trim());
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private static void append(StringBuilder text, String label, String value) {
        // TextUtils.isEmpty treats null and "" alike, so unset fields add nothing.
        if (!TextUtils.isEmpty(value)) {
            text.append(label).append(": ").append(value).append('\n');
        }
    }
}
