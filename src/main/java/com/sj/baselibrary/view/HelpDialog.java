/*
 * A focusable popup from dialog_help whose four buttons share one click handler. Each click builds
 * an Intent for its screen, dismisses the popup, and starts the screen with the context given to
 * the constructor.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.maginon.maginonairgps.R;
import com.valdelix.macrochip.sj.gps.pro.activity.LearnFlyVideoPlayActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.SupportActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.SupportItemActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.WebVideoActivity;

/**
 * The flight screen's help menu: each entry closes the menu and opens one help screen.
 */
public class HelpDialog extends PopupWindow implements View.OnClickListener {

    /**
     * Used to build and start the intents. No FLAG_ACTIVITY_NEW_TASK is added, so this should be
     * an Activity context.
     */
    private final Context context;

    public HelpDialog(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.dialog_help, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        // A background lets a touch outside the menu close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getContentView();
        view.findViewById(R.id.help_manual_btn).setOnClickListener(this);
        view.findViewById(R.id.help_items_btn).setOnClickListener(this);
        view.findViewById(R.id.help_learn_fly_btn).setOnClickListener(this);
        view.findViewById(R.id.help_web_video_btn).setOnClickListener(this);
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.help_manual_btn) {
            intent = new Intent(context, SupportActivity.class);
        } else if (id == R.id.help_items_btn) {
            intent = new Intent(context, SupportItemActivity.class);
        } else if (id == R.id.help_learn_fly_btn) {
            intent = new Intent(context, LearnFlyVideoPlayActivity.class);
            // The receiving screen must read this exact key; here it gets the raw video resource
            // to play.
            intent.putExtra("RAW_RES_ID", R.raw.learn_fly);
        } else {
            intent = new Intent(context, WebVideoActivity.class);
            // The URL comes from a string resource, so it can differ per locale.
            intent.putExtra("VIDEO_URL", context.getString(R.string.help_video_url));
        }
        // The menu is dismissed first, so it is not left open over the flight screen on return.
        dismiss();
        context.startActivity(intent);
    }
}
