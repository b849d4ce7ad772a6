/*
 * Wraps a PopupWindow that holds ten function buttons and reports which one was tapped, by its
 * view id. ButterKnife binding fills the button fields and routes every click to onClick, which
 * forwards the id to the listener and then closes the popup. The set...Enabled methods swap a
 * button's icon. For track, follow and the two gesture modes they also pass the conflicting
 * buttons to ViewUtils.setViewsVisible, with false when the mode is enabled and true when it is
 * turned off. The track, follow and gesture flags are stored for the is...Enabled getters.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.utils.ViewUtils;

public class FunctionPopupWindow {

    /**
     * Built focusable in the constructor, so it takes input focus while shown.
     */
    private final PopupWindow popupWindow;

    @BindView(R.id.track_btn)
    TextView trackBtn;
    @BindView(R.id.fly_line_btn)
    TextView flyLineBtn;
    @BindView(R.id.music_btn)
    TextView musicBtn;
    @BindView(R.id.vr_btn)
    TextView vrBtn;
    @BindView(R.id.follow_btn)
    TextView followBtn;
    @BindView(R.id.filter_btn)
    TextView filterBtn;
    @BindView(R.id.zoom_btn)
    TextView zoomBtn;
    @BindView(R.id.ptz_angle_btn)
    TextView ptzAngleBtn;
    @BindView(R.id.gesture_photo_btn)
    TextView gesturePhotoBtn;
    @BindView(R.id.gesture_video_btn)
    TextView gestureVideoBtn;

    private OnFunctionClickListener listener;

    private int maxHeight = 0;
    private int minHeight = 0;

    private boolean gesturePhotoEnabled = false;
    private boolean gestureVideoEnabled = false;
    private boolean trackEnabled = false;
    private boolean followEnabled = false;
    private boolean zoomEnabled = false;

    public FunctionPopupWindow(Context context) {
        // Inflated without a parent, so the root's own layout params are not applied; the
        // PopupWindow constructor supplies the size instead.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_function, null);
        // Must run before any setter touches a button field; it also attaches the click listeners
        // that call onClick.
        ButterKnife.bind(this, root);

        maxHeight = ViewUtils.dp2px(context, 330);
        minHeight = ViewUtils.dp2px(context, 130);

        // 450 dp wide, with the height following the content; the last argument makes the popup
        // focusable.
        popupWindow = new PopupWindow(root, ViewUtils.dp2px(context, 450), ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void hide() {
        // The guard makes a call before show, or a second call, skip the dismiss.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isFollowEnabled() {
        return followEnabled;
    }

    public boolean isGesturePhotoEnabled() {
        return gesturePhotoEnabled;
    }

    public boolean isGestureVideoEnabled() {
        return gestureVideoEnabled;
    }

    public boolean isTrackEnabled() {
        return trackEnabled;
    }

    public void setTrackFollowVisible(boolean visible) {
        ViewUtils.setViewsVisible(!visible, trackBtn, followBtn);
    }

    /**
     * Follow and track each pass the other, plus the fly line button, to setViewsVisible; turning
     * the mode off passes the same buttons with true.
     */
    public void setFollowEnabled(boolean enabled) {
        followEnabled = enabled;
        if (enabled) {
            // Puts the icon above the text; 0 leaves the other three sides without a drawable.
            followBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gps_follow_on, 0, 0);
            ViewUtils.setViewsVisible(false, trackBtn, flyLineBtn);
        } else {
            followBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gps_follow_off, 0, 0);
            ViewUtils.setViewsVisible(true, trackBtn, flyLineBtn);
        }
    }

    public void setGesturePhotoEnabled(boolean enabled) {
        gesturePhotoEnabled = enabled;
        if (enabled) {
            gesturePhotoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_on, 0, 0);
            ViewUtils.setViewsVisible(false, gestureVideoBtn);
        } else {
            gesturePhotoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_off, 0, 0);
            ViewUtils.setViewsVisible(true,  gestureVideoBtn);
        }
    }

    public void setGestureVideoEnabled(boolean enabled) {
        gestureVideoEnabled = enabled;
        if (enabled) {
            gestureVideoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_video_on, 0, 0);
            ViewUtils.setViewsVisible(false, gesturePhotoBtn);
        } else {
            gestureVideoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_video_off, 0, 0);
            ViewUtils.setViewsVisible(true, gesturePhotoBtn);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void setOnFunctionClickListener(OnFunctionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only the icon changes; unlike track, follow and the gestures, no flag is stored.
     */
    public void setPtzAngleEnabled(boolean enabled) {
        ptzAngleBtn.setCompoundDrawablesWithIntrinsicBounds(0, enabled ? R.drawable.icon_ptz_angle_on : R.drawable.icon_ptz_angle_off, 0, 0);
    }

    public void setFeatureButtonsVisible(boolean visible) {
        ViewUtils.setViewsVisible(!visible, trackBtn, musicBtn, vrBtn, gesturePhotoBtn, gestureVideoBtn, zoomBtn);
    }

    public void setTrackEnabled(boolean enabled) {
        trackEnabled = enabled;
        if (enabled) {
            trackBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_track_on, 0, 0);
            ViewUtils.setViewsVisible(false, followBtn, flyLineBtn);
        } else {
            trackBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_track_off, 0, 0);
            ViewUtils.setViewsVisible(true, followBtn, flyLineBtn);
        }
    }

    public void setVrEnabled(boolean enabled) {
        vrBtn.setCompoundDrawablesWithIntrinsicBounds(0, enabled ? R.drawable.ic_vr_on : R.drawable.ic_vr_off, 0, 0);
    }

    /**
     * No ids are listed here, because the binding class attaches this method to each of the ten
     * buttons itself.
     */
    @OnClick
    void onClick(View view) {
        // Every case forwards its own id; the null check lets clicks work with no listener set.
        switch (view.getId()) {
            case R.id.track_btn:
                if (listener != null) {
                    listener.onFunctionClick(R.id.track_btn);
                }
                break;
            case R.id.fly_line_btn:
                if (listener != null) {
                    listener.onFunctionClick(R.id.fly_line_btn);
                }
                break;
            case R.id.music_btn:
                if (listener != null) {
                    listener.onFunctionClick(R.id.music_btn);
                }
                break;
            case R.id.vr_btn:
                if (listener != null) {
                    listener.onFunctionClick(R.id.vr_btn);
                }
                break;
            case R.id.follow_btn:
                if (listener != null) {
                    listener.onFunctionClick(R.id.follow_btn);
                }
                break;
            case R.id.filter_btn:
                if (listener != null) {
                    listener.onFunctionClick(R.id.filter_btn);
                }
                break;
            case R.id.zoom_btn:
                if (listener != null) {
                    listener.onFunctionClick(R.id.zoom_btn);
                }
                break;
            case R.id.ptz_angle_btn:
                if (listener != null) {
                    listener.onFunctionClick(R.id.ptz_angle_btn);
                }
                break;
            case R.id.gesture_photo_btn:
                if (listener != null) {
                    listener.onFunctionClick(R.id.gesture_photo_btn);
                }
                break;
            case R.id.gesture_video_btn:
                if (listener != null) {
                    listener.onFunctionClick(R.id.gesture_video_btn);
                }
                break;
        }
        // Runs after every click, so choosing a function always closes the popup.
        hide();
    }

    /**
     * An xOff equal to the anchor's width puts the popup's left edge at the anchor's right edge.
     * The negative yOff lifts the popup 90 dp above the anchor's bottom: with a 60 dp tall anchor,
     * the popup starts 30 dp above the anchor's top, where screen space allows.
     */
    public void show(View anchor) {
        int xOff = anchor.getWidth();
        int yOff = -ViewUtils.dp2px(anchor.getContext(), 90);
        popupWindow.showAsDropDown(anchor, xOff, yOff, Gravity.NO_GRAVITY);
    }

    /**
     * Receives the R.id of the tapped button.
     */
    public interface OnFunctionClickListener {
        void onFunctionClick(int menuId);
    }
}
