/*
 * Shows a warning popup, 480 dp wide, near the top centre of a parent view; its message switches
 * between an in-flight text and a not-yet-airborne text. One colour animator, shared by every
 * method, pulses the text. setInFlight starts or stops it, and dismiss stops it and hides the
 * window. showAt only positions the window, so whatever message and pulse state was set before or
 * after showing carries over.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.utils.ViewUtils;

public class NoFlyZonePopup {

    private PopupWindow popupWindow;
    private TextView messageView;
    private Context context;
    private ValueAnimator colorAnimator;

    public NoFlyZonePopup(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_window_no_fly_zone_warning, null);
        messageView = view.findViewById(R.id.message_tv);
        // The final false makes the popup non-focusable, so it does not take key focus from the
        // screen beneath. The height follows the text.
        popupWindow = new PopupWindow(view, ViewUtils.dip2px(context, 480.0F), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // The text pulses white to red and back, one second each way, forever. ArgbEvaluator makes
        // ofInt blend each colour channel instead of the raw packed int. The pulse starts at
        // construction and runs until setInFlight(false) or dismiss().
        colorAnimator = ObjectAnimator.ofInt(messageView,"textColor",0xffffffff, 0xffff0000)
                .setDuration(1000);
        colorAnimator.setRepeatCount(Animation.INFINITE);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        colorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        colorAnimator.start();
    }

    public void dismiss() {
        colorAnimator.cancel();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setInFlight(boolean inFlight) {
        if (inFlight) {
            messageView.setText(R.string.现在处于禁飞区中_飞行中);
            colorAnimator.start();
        } else {
            messageView.setText(R.string.现在处于禁飞区中_未起飞);
            // cancel() would leave the text at whatever blend the pulse had reached, so the colour
            // is reset to solid white explicitly.
            messageView.setTextColor(0xffffffff);
            colorAnimator.cancel();
        }
    }


    public void showAt(View parent) {
        // The popup is centred horizontally at the top, 45 dp down, converted to pixels for the
        // screen density. A pulse stopped by dismiss() is not restarted here.
        popupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, ViewUtils.dip2px(context, 45.0F));
    }


}
