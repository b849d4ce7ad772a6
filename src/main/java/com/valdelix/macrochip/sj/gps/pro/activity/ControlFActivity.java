/*
 * Runs the drone flight-control screen: it binds the telemetry, battery, signal and GPS widgets,
 * and it maps the button clicks and function-menu choices to commands sent through the
 * FlightActivity base class. Incoming device data arrives in onData and onFlyInfo, which update
 * the widgets and can trigger photo, video or go-home actions. Delayed messages on messageHandler
 * (5031 to 5034) come back through handleDefault to clear alerts, end a pause or stop a
 * short-lived sender thread. Several fields carry state between these callbacks: the last
 * voltages, the last photo and video flags, the window mode kept in windowsBtn's tag and the audio
 * flag kept in audioBtn's tag. No-fly-zone events arrive over EventBus only between onResume and
 * onPause.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.maginon.maginonairgps.R;

import app.drone.DroneApp;
import app.drone.FlightActivity;
import app.control.FlyInfoSender;
import app.control.GestureTask;
import app.control.YuvFrameThread;
import app.drone.util.AxisSmoother;
import com.valdelix.baselibrary.utils.ByteUtils;
import app.drone.util.FlightLimitController;
import app.drone.util.FlyPreferences;
import app.drone.util.SoundPlayer;
import app.drone.util.StatusPoller;
import app.drone.util.UnitConverter;
import app.activity.lifecycle.StateListener;
import app.activity.lifecycle.TaskCallback;
import app.snapshot.PhotoCapture;
import com.core.app.base.AppContext;
import app.activity.vr.VrManager;
import app.geofence.NoFlyZoneCache;
import app.geofence.NoFlyZoneChecker;

import com.bravetra.activity.MediaActivity;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.view.ConfirmDialog;
import com.sj.baselibrary.view.CustomMapView;
import com.sj.baselibrary.view.SettingsDialog;
import com.sj.baselibrary.view.VerticalSeekBar;
import com.sj.baselibrary.view.VoltageSeekBar;
import com.sj.convert.model.FlyInfo;
import com.valdelix.baselibrary.model.SwitchType;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LocationHelper;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.view.FunctionPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.NoFlyZonePopup;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends FlightActivity and overrides its hooks (onData, onFlyInfo, onSpeedInfo, handleDefault,
 * stopFollowing, callBackClick). It calls super first in each hook and then adds the updates for
 * this screen's layout. Inherited fields such as mapView, rootView, contentContainer,
 * messageHandler, commandSender, recording and photoMode are shared with the base class.
 */
public class ControlFActivity extends FlightActivity {

    @BindView(R.id.windows_btn)
    ImageButton windowsBtn;
    @BindView(R.id.album_btn)
    com.valdelix.baselibrary.widgets.CustomButton albumBtn;
    @BindView(R.id.audio_btn)
    com.valdelix.baselibrary.widgets.CustomButton audioBtn;
    @BindView(R.id.ptz_btn)
    com.valdelix.baselibrary.widgets.CustomButton ptzBtn;

    @BindView(R.id.function_btn)
    com.valdelix.baselibrary.widgets.CustomButton functionBtn;

    @BindView(R.id.back_btn)
    com.valdelix.baselibrary.widgets.CustomButton backBtn;

    @BindView(R.id.show_angle_btn)
    ImageButton showAngleBtn;

    @BindView(R.id.camera_switch_btn)
    com.valdelix.baselibrary.widgets.CustomButton cameraSwitchBtn;

    @BindView(R.id.plane_voltage_tv)
    android.widget.TextView planeVoltageTv;
    @BindView(R.id.plane_voltage_iv)
    ImageView planeVoltageIv;
    @BindView(R.id.remote_control_tv)
    android.widget.TextView remoteControlTv;
    @BindView(R.id.remote_control_iv)
    ImageView remoteControlVIv;
    @BindView(R.id.remote_signal_iv)
    ImageView remoteSignalIv;
    @BindView(R.id.distance_tv)
    android.widget.TextView distanceTv;
    @BindView(R.id.distance_unit_tv)
    TextView distanceUnitTv;
    @BindView(R.id.height_tv)
    android.widget.TextView heightTv;
    @BindView(R.id.height_unit_tv)
    TextView heightUnitTv;
    @BindView(R.id.horizontal_speed_tv)
    android.widget.TextView horizontalSpeedTv;
    @BindView(R.id.horizontal_speed_unit_tv)
    TextView horizontalSpeedUnitTv;
    @BindView(R.id.vertical_speed_tv)
    android.widget.TextView verticalSpeedTv;
    @BindView(R.id.vertical_speed_unit_tv)
    TextView verticalSpeedUnitTv;
    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;
    @BindView(R.id.gps_number_tv)
    android.widget.TextView gpsNumberTv;

    @BindView(R.id.go_home_btn)
    com.valdelix.baselibrary.widgets.CustomButton goHomeBtn;
    @BindView(R.id.plane_alert_tv)
    android.widget.TextView planeAlertTv;
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;
    @BindView(R.id.left_layout)
    LinearLayout leftLayout;
    @BindView(R.id.more)
    ImageView more;
    @BindView(R.id.ptz_layout)
    LinearLayout ptzLayout;
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;

    @BindView(R.id.ptz_seek_bar)
    VerticalSeekBar ptzSeekBar;
    @BindView(R.id.voltage_seek_bar)
    VoltageSeekBar voltageSeekBar;

    @BindView(R.id.sd_stream_layout)
    LinearLayout sdStreamLayout;

    /**
     * Last value of flyInfo.getVido(). onFlyInfo compares against it so that only a change of the
     * video flag starts or stops recording, not every frame that repeats the same value.
     */
    private int lastVideoState;
    /**
     * Last value of flyInfo.getPhoto(). A photo is taken only on the frame where the flag turns to
     * 1, so a flag that stays at 1 for several frames yields one shot.
     */
    private int lastPhotoState;

    /**
     * Indexed directly by the inherited remoteSignal in onData type 4032. With four entries, only
     * index values 0 to 3 select an icon.
     */
    private static final int[] gpsIcons = new int[]{R.drawable.ic_gps_0,
            R.drawable.ic_gps_2, R.drawable.ic_gps_4, R.drawable.ic_gps_5};

    /**
     * Both start at 100, far above any reading the level formulas handle. The first battery report
     * after start or reset therefore always passes the "lastVoltage > voltage" test and is shown.
     */
    private float lastPlaneVoltage = 100f, lastRemoteVoltage = 100f;
    /**
     * Set by low-voltage alert 15 and cleared when a later plane-voltage reading maps to level
     * 0.25 or above. While set, GPS follow refuses to start and the voltage bar is drawn in
     * low-power style.
     */
    private boolean lowPowerFlag = false;
    /**
     * Counts "request settings" replies (type 4030, code 1) so that the limit settings are resent
     * only once every 50 such requests, not on every one.
     */
    private int settingsCounter = 0;
    /**
     * Gates the on-screen alert text for type 4027 messages. refreshUnitsAndSettings writes it,
     * and onData reads it.
     */
    private boolean alertEnabled = false;
    /**
     * Set when a "31" message arrives and cleared 5 seconds later by message 5032. While set, a
     * "30" message does not start go-home and a "33" message does not make the remote-battery icon
     * blink.
     */
    private boolean remoteLinkPaused = false;
    /**
     * When true, onFlyInfo moves the gimbal bar to the angle reported by the drone. The up and
     * down buttons clear it for 2 seconds so that a manual change is not overwritten at once by
     * the next report.
     */
    private boolean ptzAutoSync = true;
    /**
     * Popup menu for the gesture, track, follow, VR, music, fly-line and gimbal functions. Its
     * enabled flags also decide which icon functionBtn shows when the popup closes.
     */
    private FunctionPopupWindow functionPopupWindow;
    /**
     * Sender thread that is started when recording starts or stops. Message 5034, posted 2 seconds
     * later, stops it and sets this field back to null.
     */
    private FlyInfoSender videoRecordTask;

    /**
     * Sets up the screen in a fixed order. The layout must be inflated before ButterKnife.bind,
     * and the popup must exist before setupListeners attaches listeners to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // rootView and its background come from the base class. The alpha of 255 makes the control
        // background fully opaque before the layout is set.
        rootView.setBackgroundResource(R.drawable.img_control_bg);
        rootView.getBackground().setAlpha(255);

        setContentView(R.layout.activity_control_f);
        // Fills every @BindView field. Any access to those fields before this call would find them
        // null.
        ButterKnife.bind(this);

        // Created before setupListeners because that method registers the click and dismiss
        // listeners on this object.
        functionPopupWindow = new FunctionPopupWindow(getContext());
        initViews();
        setupListeners();
        // Applies the saved unit and fly-line settings once at start. The settings dialog calls it
        // again each time it is dismissed.
        refreshUnitsAndSettings();
    }

    /**
     * Looks up the views that the base class keeps in its own fields (countdown, angle view,
     * shutter, progress, stream text, take-off button, storage text). Their ids exist only in this
     * screen's layout.
     */
    private void initViews() {
        countdownText = findViewById(R.id.hand_count_down_tv);
        angleView = findViewById(R.id.angle_view);
        cancelButton = findViewById(R.id.shut_btn);
        progressAnimView = findViewById(R.id.photo_anim_view);
        progressText = findViewById(R.id.photo_receive_tv);
        statusText = findViewById(R.id.stream_tv);
        trackButton = findViewById(R.id.to_fly_btn);
        storageText = findViewById(R.id.sd_stream_tv);

        // These tags hold state, and other code unboxes them with casts. They must be set here
        // before any click, or unboxing a null tag would throw. The audio tag starts as true
        // (sound on) and the window tag starts as 0 (video full screen).
        audioBtn.setTag(true);
        windowsBtn.setTag(0);
    }

    /**
     * Wires the map, the function popup and the map-ready callback. The no-fly-zone overlay is
     * loaded only after the map reports that it is ready.
     */
    private void setupListeners() {
        // The map's send-point button is forwarded into onClick. That is how the send_point_btn
        // case is reached, since that id is not in the @OnClick list.
        mapView.setOnSendPointClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ControlFActivity.this.onClick(view);
            }
        });
        // Each popup entry either toggles a mode or changes the layout. Entries that talk to the
        // drone check the connection first and leave the switch early with a toast when it is
        // missing.
        functionPopupWindow.setOnFunctionClickListener(new FunctionPopupWindow.OnFunctionClickListener() {
            @Override
            public void onFunctionClick(int functionId) {
                // functionId is the view id of the popup entry that was pressed. Ids not listed
                // here are ignored.
                switch (functionId) {
                    case R.id.filter_btn:
                        showControlPanel();
                        break;

                    // Toggles the gimbal slider panel and keeps the popup's checked state in step
                    // with whether the panel is visible.
                    case R.id.ptz_angle_btn:
                        if (ViewUtils.isVisible(ptzLayout)) {
                            functionPopupWindow.setPtzAngleEnabled(false);
                            ptzLayout.setVisibility(View.GONE);
                        } else {
                            functionPopupWindow.setPtzAngleEnabled(true);
                            ptzLayout.setVisibility(View.VISIBLE);
                        }
                        break;

                    // VrManager reports the result through onStart and onStop, and the popup flag
                    // is updated only from those callbacks.
                    case R.id.vr_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // The listener updates the popup flag only after VrManager reports that it
                        // has started or stopped.
                        VrManager.toggle(new StateListener() {
                            @Override
                            public void onStop() {
                                functionPopupWindow.setVrEnabled(false);
                            }

                            @Override
                            public void onStart() {
                                functionPopupWindow.setVrEnabled(true);
                            }
                        });
                        break;
                    // frameProcessor is shared by both gesture entries. While either gesture mode
                    // is running, pressing either entry stops the running task instead of starting
                    // a new one.
                    case R.id.gesture_photo_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // Starting requires the user to slide-confirm first. The task is created
                        // only in the unlock callback, so dismissing the dialog without sliding
                        // starts nothing.
                        if (frameProcessor == null) {
                            final ConfirmDialog confirm = new ConfirmDialog(getContext());
                            confirm.setTitleRes(R.string.tips);
                            confirm.setMessageRes(R.string.hand_tip);
                            confirm.setSlideTextRes(R.string.detector_hand_dialog_message);
                            confirm.setOnUnlockListener(new SlideUnLockView.SlideUnlockListener() {
                                @Override
                                public void onUnlock() {
                                    confirm.dismissDialog();
                                    // The task reports back through messageHandler. Mode 1 is used
                                    // for the photo entry, and mode 0 for the video entry below.
                                    frameProcessor = new GestureTask(messageHandler);
                                    frameProcessor.setMode(1);
                                    frameProcessor.start();
                                    functionPopupWindow.setGesturePhotoEnabled(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_gesture);
                                }
                            });
                            confirm.showDialog();
                        } else {
                            frameProcessor.stopThread();
                            frameProcessor = null;
                            functionPopupWindow.setGesturePhotoEnabled(false);
                        }
                        break;
                    // Same flow as gesture photo but with mode 0 and the video icon. It shares
                    // frameProcessor, so starting one gesture mode requires the other to be
                    // stopped first.
                    case R.id.gesture_video_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // Start is deferred to the slide-confirm unlock callback, and the task is
                        // created only there.
                        if (frameProcessor == null) {
                            final ConfirmDialog confirm = new ConfirmDialog(getContext());
                            confirm.setTitleRes(R.string.tips);
                            confirm.setMessageRes(R.string.hand_tip);
                            confirm.setSlideTextRes(R.string.detector_hand_dialog_message);
                            confirm.setOnUnlockListener(new SlideUnLockView.SlideUnlockListener() {
                                @Override
                                public void onUnlock() {
                                    confirm.dismissDialog();
                                    frameProcessor = new GestureTask(messageHandler);
                                    frameProcessor.setMode(0);
                                    frameProcessor.start();
                                    functionPopupWindow.setGestureVideoEnabled(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_gesture_video);
                                }
                            });
                            confirm.showDialog();
                        } else {
                            frameProcessor.stopThread();
                            frameProcessor = null;
                            functionPopupWindow.setGestureVideoEnabled(false);
                        }
                        break;
                    // Checks run in this order: connection; if follow is already on, turn it off;
                    // refuse on low battery; refuse if the phone is too far from the drone; refuse
                    // if GPS accuracy is too coarse. Sending starts only when every check passes.
                    case R.id.follow_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // A second press while sending acts as "off". This branch comes before the
                        // battery and distance checks, so follow can always be switched off.
                        if (gpsProvider.isSending()) {
                            gpsProvider.setSending(false);
                            functionPopupWindow.setFollowEnabled(false);
                            return;
                        }
                        // lowPowerFlag is set by the plane's low-voltage alert, which blocks
                        // starting follow until a later voltage reading clears it.
                        if (lowPowerFlag) {
                            showToast(R.string.low_power_hint);
                            return;
                        }
                        // With no phone location yet, the distance check is skipped and only the
                        // accuracy check below applies.
                        if (gpsProvider.getLocation() != null) {
                            double myLng = gpsProvider.getLocation().getLongitude();
                            double myLat = gpsProvider.getLocation().getLatitude();
                            // Compares the phone position with the drone's last reported position
                            // (droneLng, droneLat). Above 50, as measured by
                            // LocationHelper.distance, follow is refused.
                            if (LocationHelper.distance(myLng, myLat, droneLng, droneLat) > 50) {
                                showToast(R.string.gps_follow_far_away);
                                return;
                            }
                        }
                        // getAccuracy above 10 counts as a weak satellite fix. For example, 12 is
                        // refused and 8 passes.
                        if (gpsProvider.getAccuracy() > 10) {
                            showToast(R.string.weak_satellite_signal);
                            return;
                        }
                        gpsProvider.setSending(true);
                        functionPopupWindow.setFollowEnabled(true);
                        break;
                    // Unlike the other entries, this checks DroneApp's connection state instead of
                    // MyApplication's.
                    case R.id.track_btn:
                        if (!DroneApp.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // When no track thread exists, a slide-confirm dialog starts one.
                        // Otherwise the running thread is stopped and the tracking inputs are
                        // reset.
                        if (followController == null) {
                            final ConfirmDialog dialog = new ConfirmDialog(getContext());
                            dialog.setIconRes(R.drawable.ic_unlock_track);
                            dialog.setTitleRes(R.string.tips);
                            dialog.setMessageRes(R.string.track_dialog_message);
                            dialog.setSlideTextRes(R.string.track_dialog_slide);
                            dialog.setOnUnlockListener(new SlideUnLockView.SlideUnlockListener() {
                                @Override
                                public void onUnlock() {
                                    dialog.dismissDialog();
                                    // The YUV frame thread posts its results to messageHandler.
                                    // Touch is enabled on followView so that a target can be
                                    // picked, and initController prepares commandSender.
                                    followController = new YuvFrameThread(messageHandler);
                                    followController.start();
                                    functionPopupWindow.setTrackEnabled(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_track);
                                    followView.setTouch(true);
                                    initController();
                                }
                            });
                            dialog.showDialog();
                        } else {
                            // Stops and drops the thread, disables touch selection, clears the
                            // AxisSmoother state and sets the rocker to 64. It then posts messages
                            // 5014 after 200 ms and 5011 after 1 s for handling in the base class.
                            followController.stopThread();
                            followController = null;
                            functionPopupWindow.setTrackEnabled(false);
                            followView.setTouch(false);
                            // Cleared so that a later tracking session does not start from the
                            // previous session's smoothed values.
                            AxisSmoother.reset();
                            if (null != commandSender)
                                commandSender.setRocker(64);
                            messageHandler.sendEmptyMessageDelayed(5014, 200);
                            messageHandler.sendEmptyMessageDelayed(5011, 1000);
                        }
                        break;

                    // The zoom entry opens the settings view provided by the base class.
                    case R.id.zoom_btn:
                        showSettingsView();
                        break;

                    // Puts the music player into contentContainer in place of the map. The map is
                    // hidden and paused while the player is visible.
                    case R.id.music_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        anchorView.setVisibility(View.GONE);
                        musicPlayer.setVisibility(View.VISIBLE);
                        contentContainer.addView(musicPlayer);
                        mapView.setVisibility(View.GONE);
                        mapView.onPauseMap();
                        break;

                    // Fly-line mode needs the map full screen. If the window mode is not already
                    // 1, it first applies the same swap that windows_btn makes for mode 1.
                    case R.id.fly_line_btn: {
                        // windowsBtn's tag stores the window mode: 0 means video full screen with
                        // a small map, 1 means map full screen with a small video.
                        int mode = (int) windowsBtn.getTag();
                        if (mode != 1) {
                            // The map takes the whole screen, and the video (rootView) shrinks to
                            // a 142 by 80 dp box at the bottom with 13 dp left and bottom margins.
                            FrameLayout.LayoutParams map_params = (FrameLayout.LayoutParams) mapView
                                    .getLayoutParams();
                            map_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            map_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            map_params.leftMargin = 0;
                            map_params.bottomMargin = 0;
                            mapView.setLayoutParams(map_params);

                            FrameLayout.LayoutParams r_params = (FrameLayout.LayoutParams) rootView
                                    .getLayoutParams();
                            r_params.gravity = Gravity.BOTTOM;
                            r_params.width = ViewUtils.dp2px(getContext(), 142);
                            r_params.height = ViewUtils.dp2px(getContext(), 80);
                            r_params.leftMargin = ViewUtils.dp2px(getContext(), 13);
                            r_params.bottomMargin = ViewUtils.dp2px(getContext(), 13);
                            rootView.setLayoutParams(r_params);
                            mapView.setFullScreen(true);
                            // Each bringToFront moves that child to the end of contentContainer's
                            // children, which changes the drawing order. The final order depends
                            // on how many children contentContainer holds at this point.
                            contentContainer.getChildAt(3).bringToFront();
                            contentContainer.getChildAt(0).bringToFront();
                            contentContainer.getChildAt(0).bringToFront();
                            contentContainer.getChildAt(0).bringToFront();
                            contentContainer.getChildAt(0).bringToFront();
                            ViewUtils.hide(sdStreamLayout);

                            // Records the new mode so that later windows_btn and show_angle_btn
                            // clicks take the map-full-screen branches.
                            windowsBtn.setTag(1);
                            showAngleBtn.setVisibility(View.VISIBLE);
                            // If the angle view was showing, it is replaced by the map and video
                            // so that the fly-line map is visible.
                            if (ViewUtils.isVisible(angleView)) {
                                angleView.setVisibility(View.GONE);
                                mapView.setVisibility(View.VISIBLE);
                                rootView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Fly-line mode is turned on whether or not the layout was already in mode
                        // 1. The flight controls are then hidden, and they come back only when
                        // windows_btn next changes the layout.
                        mapView.setFlyLineMode(true);
                        mapView.updateLayout();
                        ViewUtils.hide(trackButton,
                                goHomeBtn, functionBtn, cameraSwitchBtn, cancelButton, albumBtn, audioBtn);
                    }
                    break;
                }
            }
        });
        // When the popup closes, functionBtn shows the icon of the first active mode in this
        // order: gesture photo, gesture video, track, follow, otherwise the plain icon.
        functionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtils.print("----onDismiss---");
                if (functionPopupWindow.isGesturePhotoEnabled()) {
                    functionBtn.setImageResource(R.drawable.icon_function_gesture);
                } else if (functionPopupWindow.isGestureVideoEnabled()) {
                    functionBtn.setImageResource(R.drawable.icon_function_gesture_video);
                } else if (functionPopupWindow.isTrackEnabled()) {
                    functionBtn.setImageResource(R.drawable.icon_function_track);
                } else if (functionPopupWindow.isFollowEnabled()) {
                    functionBtn.setImageResource(R.drawable.icon_function_gps_follow);
                } else {
                    functionBtn.setImageResource(R.drawable.icon_function);
                }
            }
        });

        // Loading waits for the map-ready callback because setting no-fly-zone data on a map that
        // is not ready has nowhere to draw.
        mapView.setOnMapReadyListener(() -> loadNoFlyZoneData());
        //抓拍回调
        PhotoCapture.getInstance().setDoneCallback(null);
    }

    /**
     * Reads the cached no-fly-zone data. If the cache holds nothing yet, the map keeps what it
     * already shows. Event 502 runs the same steps after new data arrives.
     */
    private void loadNoFlyZoneData() {
        AAMapDataBean aaMapDataBean = NoFlyZoneCache.getInstance().getMapData();
        if (aaMapDataBean != null) {
            mapView.setNoFlyZoneData(aaMapDataBean);
        }
    }

    /**
     * Handles the bound buttons plus send_point_btn, which arrives from the map's listener.
     * Actions that control the drone return early with a toast when there is no connection.
     */
    @OnClick({R.id.back_btn, R.id.windows_btn, R.id.show_angle_btn,
                     R.id.album_btn, R.id.audio_btn, R.id.camera_switch_btn,
                     R.id.sd_stream_tv, R.id.function_btn, R.id.shut_btn,
                     R.id.to_fly_btn, R.id.go_home_btn, R.id.ptz_up_btn,
                     R.id.ptz_down_btn, R.id.more})
    @SuppressLint("CheckResult")
    void onClick(View v) {
        int mode;
        // A mode value is read and written only in the windows_btn case.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            // If the angle view is showing, the first press only closes it and restores the map
            // and video. The layout swap happens on the next press.
            case R.id.windows_btn:
                showAngleBtn.setVisibility(View.VISIBLE);
                if (ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.GONE);
                    mapView.setVisibility(View.VISIBLE);
                    rootView.setVisibility(View.VISIBLE);
                    ViewUtils.show(cameraSwitchBtn, cancelButton, albumBtn, audioBtn);
                } else {
                    // Flips the mode between 0 and 1 and stores it back in the tag. The popup
                    // shows its feature buttons only in mode 1.
                    mode = (int) windowsBtn.getTag();
                    mode = mode == 0 ? 1 : 0;
                    windowsBtn.setTag(mode);
                    functionPopupWindow.setFeatureButtonsVisible(mode == 1);
                    // Mode 1 is map full screen, and the video becomes a 142 by 80 dp box with 13
                    // dp margins. Each dp value is converted to pixels with ViewUtils.dp2px.
                    if (mode == 1) {
                        FrameLayout.LayoutParams map_params = (FrameLayout.LayoutParams) mapView
                                .getLayoutParams();
                        map_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        map_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        map_params.leftMargin = 0;
                        map_params.bottomMargin = 0;
                        mapView.setLayoutParams(map_params);

                        FrameLayout.LayoutParams r_params = (FrameLayout.LayoutParams) rootView
                                .getLayoutParams();
                        r_params.gravity = Gravity.BOTTOM;
                        r_params.width = ViewUtils.dp2px(this, 142);
                        r_params.height = ViewUtils.dp2px(this, 80);
                        r_params.leftMargin = ViewUtils.dp2px(this, 13);
                        r_params.bottomMargin = ViewUtils.dp2px(this, 13);
                        rootView.setLayoutParams(r_params);
                        mapView.setFullScreen(true);
                        // Moves children to the end of contentContainer's drawing order, with the
                        // same rotation as in the fly-line entry.
                        contentContainer.getChildAt(3).bringToFront();
                        contentContainer.getChildAt(0).bringToFront();
                        contentContainer.getChildAt(0).bringToFront();
                        contentContainer.getChildAt(0).bringToFront();
                        contentContainer.getChildAt(0).bringToFront();
                        ViewUtils.hide(sdStreamLayout);
                    } else {
                        FrameLayout.LayoutParams v_params = (FrameLayout.LayoutParams) rootView
                                .getLayoutParams();
                        v_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        v_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        v_params.leftMargin = 0;
                        v_params.bottomMargin = 0;
                        rootView.setLayoutParams(v_params);

                        FrameLayout.LayoutParams r_params = (FrameLayout.LayoutParams) mapView
                                .getLayoutParams();
                        r_params.gravity = Gravity.BOTTOM;
                        r_params.width = ViewUtils.dp2px(this, 142);
                        r_params.height = ViewUtils.dp2px(this, 80);
                        r_params.leftMargin = ViewUtils.dp2px(this, 13);
                        r_params.bottomMargin = ViewUtils.dp2px(this, 13);
                        mapView.setLayoutParams(r_params);

                        mapView.setFullScreen(false);
                        // Brings the first child and then the child at index 3 to the end of the
                        // drawing order.
                        contentContainer.getChildAt(0).bringToFront();
                        contentContainer.getChildAt(3).bringToFront();
                        ViewUtils.show(sdStreamLayout);
                    }
                    mapView.updateLayout();
                    // After either swap, every flight control is shown again, including those
                    // hidden by fly-line mode.
                    ViewUtils.show(trackButton,
                            goHomeBtn, functionBtn, cameraSwitchBtn, cancelButton, albumBtn, audioBtn);
                }
                break;
            // The tag records whether sound is on. Turning sound off needs no permission. Turning
            // it on first asks for RECORD_AUDIO, and the tag becomes true only when the permission
            // is granted.
            case R.id.audio_btn:
                if ((boolean) audioBtn.getTag()) {
                    audioBtn.setImageResource(R.drawable.ic_audio_off);
                    audioBtn.setTag(false);
                } else {
                    // The permission result is observed on the main thread because the callback
                    // changes the button image. A denial and an error both end in the same "No
                    // permissions!" message.
                    new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.RECORD_AUDIO")
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) {
                                    if (aBoolean) {
                                        audioBtn.setImageResource(R.drawable.ic_audio_on);
                                        audioBtn.setTag(true);
                                    } else showMessage("No permissions!");
                                }
                            }, new io.reactivex.functions.Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogUtils.printError(throwable);
                                    showMessage("No permissions!");
                                }
                            });
                }
                break;

            // Opens the media browser for AppContext.mediaType.
            case R.id.album_btn:
                startActivity(MediaActivity.createIntent(getContext(), AppContext.mediaType));
                break;

            // Flips between photo and video mode and updates both the switch icon and the shutter
            // icon. The shutter case reads photoMode to choose its action.
            case R.id.camera_switch_btn:
                photoMode = !photoMode;
                if (photoMode) {
                    cameraSwitchBtn.setBackgroundResource(R.drawable.ic_switch_photo);
                    cancelButton.setBackgroundResource(R.drawable.ic_photo);
                } else {
                    cameraSwitchBtn.setBackgroundResource(R.drawable.ic_switch_video);
                    cancelButton.setBackgroundResource(R.drawable.ic_video_off);
                }
                break;

            // Anchors the popup to the function button.
            case R.id.function_btn:
                functionPopupWindow.show(findViewById(R.id.function_btn));
                break;

            // Shows the angle view in place of whichever pane is small. In mode 1 the small video
            // and its buttons are hidden; in mode 0 the small map is hidden.
            case R.id.show_angle_btn:
                if (!ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.VISIBLE);
                    showAngleBtn.setVisibility(View.GONE);
                    if ((int) windowsBtn.getTag() == 1) {
                        rootView.setVisibility(View.GONE);
                        ViewUtils.hide(cameraSwitchBtn, cancelButton, albumBtn, audioBtn);
                    } else {
                        mapView.setVisibility(View.GONE);
                    }
                }
                break;

            // Tapping the storage text opens the base class's format dialog.
            case R.id.sd_stream_tv:
                showFormatDialog();
                break;
            // The shutter is also pressed by code through callOnClick from onFlyInfo and
            // handleDefault. photoMode must already be set when this runs.
            case R.id.shut_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }
                // Logs and requests the camera status before either action.
                StatusPoller.logAndRequestStatus();
                if (photoMode) {
                    takePhoto();
                } else {
                    // recording is flipped before the call so that toggleVideoRecording receives
                    // the new wanted state. For example, false becomes true and recording starts.
                    // The capture callbacks then set recording again.
                    recording = !recording;
                    toggleVideoRecording(recording);
                }
                break;
            case R.id.to_fly_btn:
                showFlyUnlock();
                break;
            // trackingActive holds the go-home state here. When it is off, a slide-confirm dialog
            // turns go-home on; when it is on, one press turns it off.
            case R.id.go_home_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }
                if (!trackingActive) {
                    final ConfirmDialog dialog = new ConfirmDialog(getContext());
                    dialog.setIconRes(R.drawable.ic_unlock_back);
                    dialog.setTitleRes(R.string.return_title);
                    dialog.setMessageRes(R.string.return_mesage);
                    dialog.setSlideTextRes(R.string.return_slide);
                    // Turning go-home on also stops any visual tracking, because both would drive
                    // the same controls. The cleanup matches the track entry's stop branch.
                    dialog.setOnUnlockListener(new SlideUnLockView.SlideUnlockListener() {
                        @Override
                        public void onUnlock() {
                            dialog.dismissDialog();
                            // Set first so that a "30" message arriving while the rest of this
                            // callback runs does not start go-home a second time.
                            trackingActive = true;
                            initController();
                            commandSender.setGoHome(1);
                            goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                            // The toast appears only when a tracking thread was actually running.
                            // The remaining resets run in every case.
                            if (null != followController) {
                                followController.stopThread();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            followController = null;
                            functionPopupWindow.setTrackEnabled(false);
                            followView.setTouch(false);
                            AxisSmoother.reset();
                            if (null != commandSender) commandSender.setRocker(64);
                            messageHandler.sendEmptyMessageDelayed(5014, 200);
                            messageHandler.sendEmptyMessageDelayed(5011, 1000);

                        }
                    });
                    dialog.showDialog();
                } else {
                    commandSender.setGoHome(0);
                    messageHandler.sendEmptyMessageDelayed(5011, 1000);
                    goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                    trackingActive = false;
                }
                break;
            // Lowers the slider by 5, sends the new angle to the gimbal and pauses auto-sync.
            // Removing a pending 5033 first restarts the 2-second pause on each press, so quick
            // presses keep the manual value.
            case R.id.ptz_up_btn:
                if (ptzSeekBar.getProgress() > 0) {
                    ptzAutoSync = false;
                    // For example, progress 12 becomes 7. At 0 this case does nothing.
                    ptzSeekBar.setProgress(ptzSeekBar.getProgress() - 5);
                    DroneApp.setGimbal(ptzSeekBar.getProgress());
                    messageHandler.removeMessages(5033);
                    messageHandler.sendEmptyMessageDelayed(5033, 2000);
                }
                break;
            // Mirrors ptz_up_btn in the other direction and does nothing once progress reaches
            // getMax().
            case R.id.ptz_down_btn:
                if (ptzSeekBar.getProgress() < ptzSeekBar.getMax()) {
                    ptzAutoSync = false;
                    ptzSeekBar.setProgress(ptzSeekBar.getProgress() + 5);
                    DroneApp.setGimbal(ptzSeekBar.getProgress());
                    messageHandler.removeMessages(5033);
                    messageHandler.sendEmptyMessageDelayed(5033, 2000);
                }
                break;
            // After the settings dialog closes, units are reapplied and the no-fly zones are
            // redrawn, because either may have changed inside it.
            case R.id.more:
                SettingsDialog settingsDialog = new SettingsDialog();
                settingsDialog.setDismissListener(new SettingsDialog.SettingsDismissListener() {
                    @Override
                    public void onDismiss() {
                        refreshUnitsAndSettings();
                        if (null != mapView)
                            mapView.refreshNoFlyZones();
                    }
                });
                settingsDialog.show(getSupportFragmentManager(), "setting");
                break;
            // Reached only through the map's send-point listener, which forwards its view to
            // onClick.
            case R.id.send_point_btn:
                uploadWaypoints();
                break;
        }
    }

    /**
     * The base class handles its callback clicks first. The update button then opens the
     * no-fly-zone download screen.
     */
    @Override
    public void callBackClick(View view) {
        super.callBackClick(view);
        if (view.getId() == R.id.update_btn) {
            openActivity(DownloadNoFlyZoneDataActivity.class);
        }
    }

    /**
     * Reads the saved preferences and relabels the four telemetry unit texts. It runs at start and
     * after the settings dialog closes.
     */
    private void refreshUnitsAndSettings() {
        FlyPreferences prefs = FlyPreferences.getInstance();
        // The saved text-hint preference is read here, and the next statement then sets
        // alertEnabled to false.
        alertEnabled = prefs.isShowTextHint();
        alertEnabled = false;
        // Turns off the alert filter's sound and hides the alert text when alerts are off.
        alertFilter.setSoundEnabled(false);
        unitType = prefs.getUnit();
        if (!alertEnabled) {
            planeAlertTv.setVisibility(View.GONE);
        }
        // Unit codes: 5 shows feet everywhere; 10 shows metres and m/s; 15 shows metres with km/h
        // for horizontal speed only. Any other code leaves the current labels unchanged.
        switch (unitType) {
            case 5:
                distanceUnitTv.setText("ft");
                heightUnitTv.setText("ft");
                horizontalSpeedUnitTv.setText("ft/s");
                verticalSpeedUnitTv.setText("ft/s");
                break;
            case 10:
                distanceUnitTv.setText("m");
                heightUnitTv.setText("m");
                horizontalSpeedUnitTv.setText("m/s");
                verticalSpeedUnitTv.setText("m/s");
                break;
            case 15:
                distanceUnitTv.setText("m");
                heightUnitTv.setText("m");
                horizontalSpeedUnitTv.setText("km/h");
                verticalSpeedUnitTv.setText("m/s");
                break;
        }
        // The map may not exist yet, so the fly-line preference is applied only when it does.
        if (null != mapView)
            mapView.setShowToFlyLine(prefs.isShowFlyLine());
    }

    /**
     * After the base class handles the fix, each phone location is checked against the no-fly
     * zones. The result arrives later as EventMessage 501.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        NoFlyZoneChecker.check(location);
    }

    /**
     * Shows distance, height and horizontal and vertical speed through UnitConverter, and picks
     * the take-off or landing icon from the shared flying flag.
     */
    @Override
    protected void onSpeedInfo(float d, float h, float ds, float vs) {
        super.onSpeedInfo(d, h, ds, vs);
        trackButton.setImageResource(FlightActivity.flying ?
                R.drawable.ic_to_land_off : R.drawable.ic_to_fly_off);
        // Each value is formatted into a prefixed text, for example "D %s" for distance and "H %s"
        // for height.
        distanceTv.setText(UnitConverter.formatWithFloat("D %s", d));
        heightTv.setText(UnitConverter.formatWithFloat("H %s", h));
        horizontalSpeedTv.setText(UnitConverter.formatWithFloat("DS %s", ds));
        verticalSpeedTv.setText(UnitConverter.formatWithFloat("VS %s", vs));
    }

    /**
     * Runs for each telemetry frame. It forwards the gimbal pitch, follows the reported angle, and
     * turns changes of the drone's photo and video flags into shutter presses.
     */
    @Override
    protected void onFlyInfo(FlyInfo flyInfo) {
        super.onFlyInfo(flyInfo);
        // The pitch is forwarded only while the short-lived sender from toggleVideoRecording
        // exists.
        if (videoRecordTask != null) {
            videoRecordTask.setPitch(flyInfo.getZTP());
        }
        // Skipped for 2 seconds after a manual gimbal press so that the slider does not jump back.
        if (ptzAutoSync) {
            ptzSeekBar.setProgress(flyInfo.getZTP());
        }
        // Takes a photo only on a 0-to-1 change. It also requires that no recording is running and
        // that the shutter is enabled, because the shutter is pressed in photo mode.
        if (flyInfo.getPhoto() == 1 && lastPhotoState != flyInfo.getPhoto()) {
            if (!recording && cancelButton.isEnabled()) {
                LogUtils.print("--拍照--");
                photoMode = true;
                cameraSwitchBtn.setBackgroundResource(R.drawable.ic_switch_photo);
                // Setting photoMode before the press makes the shutter case take the photo branch.
                cancelButton.callOnClick();
            }
        }
        // Stored on every frame, including skipped ones, so the next change is measured against
        // the value from this frame.
        lastPhotoState = flyInfo.getPhoto();

        // A video flag that changes to 1 starts recording, and one that changes to 0 stops it.
        // Each case acts only if recording is not already in the wanted state, because the shutter
        // press toggles it.
        if (flyInfo.getVido() == 1 && lastVideoState != flyInfo.getVido()) {
            if (!recording) {
                LogUtils.print("--开始录像--");
                photoMode = false;
                cameraSwitchBtn.setBackgroundResource(R.drawable.ic_switch_video);
                cancelButton.callOnClick();
            }
        } else if (flyInfo.getVido() == 0 && lastVideoState != flyInfo.getVido()) {
            if (recording) {
                LogUtils.print("--停止录像--");
                photoMode = false;
                cameraSwitchBtn.setBackgroundResource(R.drawable.ic_switch_video);
                cancelButton.callOnClick();
            }
        }
        // Stored whether or not a press happened, so a flag that stays at 1 does not press the
        // shutter again.
        lastVideoState = flyInfo.getVido();

        // The popup's track and follow entries are shown only while pointFlying is set.
        if (functionPopupWindow != null) {
            functionPopupWindow.setTrackFollowVisible(pointFlying);
        }
    }

    /**
     * When following stops in the base class, the follow, track and go-home indicators are also
     * switched off here.
     */
    @Override
    protected void stopFollowing() {
        super.stopFollowing();
        functionPopupWindow.setFollowEnabled(false);
        functionPopupWindow.setTrackEnabled(false);
        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
    }

    /**
     * Starts or stops capture through the base class, passing whether audio is on. The callbacks
     * update the UI, the recording flag, status polling and the short-lived FlyInfoSender.
     */
    private void toggleVideoRecording(boolean start) {
        // The audio tag is read at this moment, so a later change to the tag does not affect a
        // capture already started.
        startCapture(start, (Boolean) audioBtn.getTag(), new TaskCallback() {
            @Override
            public void onStart() {
                //开始录制
                if ((Boolean) audioBtn.getTag()) {
                    // Sound effects are muted while recording with audio so that they are not
                    // captured on the soundtrack. The start sound below still goes through
                    // SoundPlayer.
                    SoundPlayer.setEnabled(false);
                }
                SoundPlayer.playSoundFromContext(getContext(), R.raw.video_rec);
                recording = true;
                cancelButton.setBackgroundResource(R.drawable.ic_video_on);
                ViewUtils.setEnabled(albumBtn, false);
                ViewUtils.setEnabled(cameraSwitchBtn, false);
                ViewUtils.setEnabled(audioBtn, false);
                videoTimeChronometer.setVisibility(View.VISIBLE);
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();
                StatusPoller.startPolling();
                // Creates and starts the sender only if none exists, then sets video to 1 in every
                // case. An already-running sender therefore also switches to the new state.
                if (videoRecordTask == null) {
                    videoRecordTask = new FlyInfoSender();
                    videoRecordTask.setVideo(1);
                    videoRecordTask.start();
                }
                videoRecordTask.setVideo(1);
                // Replacing any pending 5034 keeps the sender alive for 2 seconds after the latest
                // state change.
                messageHandler.removeMessages(5034);
                messageHandler.sendEmptyMessageDelayed(5034, 2000);
            }

            @Override
            public void onFinish() {
                //停止录制
                recording = false;
                // Sound effects and the album, mode-switch and audio buttons come back, and
                // polling stops.
                SoundPlayer.setEnabled(true);
                ViewUtils.setEnabled(albumBtn, true);
                ViewUtils.setEnabled(cameraSwitchBtn, true);
                ViewUtils.setEnabled(audioBtn, true);
                cancelButton.setBackgroundResource(R.drawable.ic_video_off);
                videoTimeChronometer.setVisibility(View.INVISIBLE);
                videoTimeChronometer.stop();
                StatusPoller.stopPolling();
                // Same pattern as start but with video 0. The sender then reports the stop for
                // about 2 seconds before 5034 ends it.
                if (videoRecordTask == null) {
                    videoRecordTask = new FlyInfoSender();
                    videoRecordTask.setVideo(0);
                    videoRecordTask.start();
                }
                videoRecordTask.setVideo(0);
                messageHandler.removeMessages(5034);
                messageHandler.sendEmptyMessageDelayed(5034, 2000);
            }
        });
    }

    /**
     * Handles raw device notifications by type. The first byte of data carries the value for the
     * signal, voltage and status types.
     */
    @Override
    public void onData(int type, byte[] data) {
        super.onData(type, data);
        switch (type) {
            // A lost Wi-Fi link stops any recording and resets the voltage baselines, the fly
            // radius and the low-power flag. The blink animations are cancelled and the signal
            // icon is set to zero so that a reconnect starts from a clean state.
            case SwitchType.NOTIFY_WIFI_DISCONNECTED:
                FileLogger.log("NOTIFY_WIFI_DISCONNECTED");
                if (recording) {
                    toggleVideoRecording(false);
                }
                // Reset to 100 so that the first readings after a reconnect pass the "falling
                // voltage only" test.
                lastRemoteVoltage = 100;
                lastPlaneVoltage = 100;
                // Puts back the fly radius that the low-voltage alert had cut to 30.
                CustomMapView.flyRadiusLimit = 300;
                lowPowerFlag = false;
                // Both the animation and the reference are cleared. A later low-voltage alert
                // checks for a null animation before it starts blinking again.
                if (null != planeVoltageIv.getAnimation()) {
                    planeVoltageIv.getAnimation().cancel();
                    planeVoltageIv.setAnimation(null);
                }
                if (null != planeVoltageTv.getAnimation()) {
                    planeVoltageTv.getAnimation().cancel();
                    planeVoltageTv.setAnimation(null);
                }
                if (null != remoteControlVIv.getAnimation()) {
                    remoteControlVIv.getAnimation().cancel();
                    remoteControlVIv.setAnimation(null);
                }
                if (null != remoteControlTv.getAnimation()) {
                    remoteControlTv.getAnimation().cancel();
                    remoteControlTv.setAnimation(null);
                }
                remoteSignalIv.setImageResource(R.drawable.ic_remote_signal_0);
                break;
            case 3007:
                //信号强度
                int strength = ByteUtils.toUnsignedInt(data[0]);
                // The unsigned strength picks one of six icons. For example, 42 is above 40 but
                // not above 45, so it shows level 4; 6 or less shows level 0.
                if (strength > 45) {
                    remoteSignalIv.setImageResource(R.drawable.ic_remote_signal_5);
                } else if (strength > 40) {
                    remoteSignalIv.setImageResource(R.drawable.ic_remote_signal_4);
                } else if (strength > 30) {
                    remoteSignalIv.setImageResource(R.drawable.ic_remote_signal_3);
                } else if (strength > 12) {
                    remoteSignalIv.setImageResource(R.drawable.ic_remote_signal_2);
                } else if (strength > 6) {
                    remoteSignalIv.setImageResource(R.drawable.ic_remote_signal_1);
                } else {
                    remoteSignalIv.setImageResource(R.drawable.ic_remote_signal_0);
                }
                break;
            // The remote battery percentage comes from a piecewise-linear curve over voltage.
            case SwitchType.NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V:
                //遥控器电池电量显示
                float voltage = ByteUtils.tenthsValue(data[0]);
                // Zero readings are ignored, and the display changes only when the voltage falls
                // below the last value shown. A rise from noise cannot push the percentage up.
                if (voltage != 0 && lastRemoteVoltage > voltage) {
                    float level;
                    // Segments: above 4.0 maps to 90 to 100%, 3.8 to 4.0 to 60 to 90%, 3.58 to 3.8
                    // to 20 to 60%, 3.35 to 3.58 to 0 to 20%, and anything lower to 1%. For
                    // example, 3.9 gives (0.1 / 0.2) * 0.3 + 0.6 = 0.75, so the text shows 75%.
                    if (voltage > 4.0f) {
                        level = (voltage - 4.0f) / 0.2800002f * 0.1f + 0.9f;
                    } else if (voltage > 3.8f && voltage <= 4.0f) {
                        level = (voltage - 3.8f) / 0.20000005f * 0.3f + 0.6f;
                    } else if (voltage > 3.58 && voltage <= 3.8) {
                        level = (voltage - 3.58f) / 0.22000003f * 0.4f + 0.2f;
                    } else if (voltage > 3.35 && voltage <= 3.58) {
                        level = (voltage - 3.35f) / 0.23000002f * 0.2f;
                    } else {
                        level = 0.01f;
                    }
                    // Clamps the level to 0..1, so voltages above the top segment still show at
                    // most 100%.
                    level = Math.max(Math.min(level, 1f), 0f);
                    // When DroneApp.isRetrying() is true, 0.1 is added to the voltage that is then
                    // stored as the new baseline.
                    if (DroneApp.isRetrying()) {
                        voltage = (float) (voltage + 0.1);
                    }
                    // The percentage is truncated, not rounded. For example, 0.759 shows as 75%.
                    remoteControlTv.setText(String.format(Locale.getDefault(), "%s%s",
                            (int) (100 * level),
                            "%"));
                    // Icon thresholds step by 0.15. For example, 0.75 shows icon 4. Below 0.25 the
                    // icon is left unchanged.
                    if (level >= 0.85) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_5);
                    } else if (level >= 0.70) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_4);
                    } else if (level >= 0.55) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_3);
                    } else if (level >= 0.40) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_2);
                    } else if (level >= 0.25) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_1);
                    }
                    // This baseline is what the next reading must fall below before the display
                    // changes again.
                    lastRemoteVoltage = voltage;
                }
                break;
            // The plane battery uses the same falling-only rule and a curve over 10.6 to 12.6.
            // Unlike the remote reading, a zero reading is not skipped.
            case SwitchType.NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V:
                //飞机电池电量显示
                voltage = ByteUtils.tenthsValue(data[0]);
                if (lastPlaneVoltage > voltage) {
                    float level;
                    // Segments: above 12.0 maps to 80%+, 11.4 to 12.0 to 50 to 80%, 11.1 to 11.4
                    // to 10 to 50%, 10.6 to 11.1 to 0 to 10%, and anything lower to 1%. For
                    // example, 11.7 gives (0.3 / 0.6) * 0.3 + 0.5 = 0.65, which shows 65% with
                    // icon 3.
                    if (voltage > 12.0f) {
                        level = (voltage - 12.0f) / 0.6000004f * 0.2f + 0.8f;
                    } else if (voltage > 11.4f && voltage <= 12.0f) {
                        level = (voltage - 11.4f) / 0.6000004f * 0.3f + 0.5f;
                    } else if (voltage > 11.1f && voltage <= 11.4f) {
                        level = (voltage - 11.1f) / 0.29999924f * 0.4f + 0.1f;
                    } else if (voltage > 10.6f && voltage <= 11.1f) {
                        level = (voltage - 10.6f) / 0.5f * 0.1f;
                    } else {
                        level = 0.01f;
                    }
                    // Only the top is clamped here. A level of 0 or below becomes 1% so that the
                    // bar never shows empty.
                    level = Math.min(level, 1f);
                    if (level <= 0) {
                        level = 0.01f;
                    }
                    // Any level of 0.25 or more clears lowPowerFlag. Below 0.25 the flag and icon
                    // keep whatever the low-voltage alert set.
                    if (level >= 0.85) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_5);
                        lowPowerFlag = false;
                    } else if (level >= 0.70) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_4);
                        lowPowerFlag = false;
                    } else if (level >= 0.55) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_3);
                        lowPowerFlag = false;
                    } else if (level >= 0.40) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_2);
                        lowPowerFlag = false;
                    } else if (level >= 0.25) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_1);
                        lowPowerFlag = false;
                    }
                    // The bar receives the low-power state before its new progress.
                    voltageSeekBar.setLowPower(lowPowerFlag);
                    voltageSeekBar.setProgress((int) (100 * level));
                    planeVoltageTv.setText(String.format("%s%s", (int) (100 * level), "%"));
                    // Stored as the baseline for the next comparison. The plane and remote
                    // voltages are then written together to the file log.
                    lastPlaneVoltage = voltage;
                    FileLogger.log(String.format("飞机电压：%s 遥控器电压：%s", voltage, lastRemoteVoltage));
                }
                break;
            // Type 4030 carries a status code in the first byte. Code 0 confirms that the settings
            // arrived, code 1 requests them, and code 15 signals low voltage.
            case 4030:
                switch (data[0]) {
                    // The plane confirmed receipt, so the limit settings take effect locally and
                    // the user is told.
                    case 0:
                        LogUtils.print("飞机收到设置数据");
                        FlightLimitController.getInstance().apply();
                        showToast(R.string.set_successfully);
                        break;
                    case 1:
                        LogUtils.print("情求发送设置数据");
                        // The settings are resent only when the counter reaches 50, then it drops
                        // to 0 and is incremented to 1. Starting from 0, the first resend happens
                        // on the 51st request and then on every 50th request after that.
                        if (settingsCounter == 50) {
                            FlightLimitController.getInstance().sendLimitSettings();
                            settingsCounter = 0;
                        }
                        settingsCounter++;
                        break;

                    //低电压
                    case 15:
                        // A low-voltage alert switches the bar and icon to the empty state, sets
                        // lowPowerFlag, starts blinking if no animation is running yet and shrinks
                        // the map's fly radius to 30.
                        LogUtils.print("飞机低电");
                        voltageSeekBar.showLowPowerDrawable();
                        lowPowerFlag = true;
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_0);
                        if (null == planeVoltageIv.getAnimation()) {
                            planeVoltageIv.startAnimation(createBlinkAnimation());
                            planeVoltageTv.startAnimation(createBlinkAnimation());
                        }
                        // This value stays until a Wi-Fi disconnect puts back 300.
                        CustomMapView.flyRadiusLimit = 30;
                        break;
                }
                break;

            // Flight-progress codes for point flights: 1 is only logged, while 2 to 5 also show a
            // message to the user.
            case 4029:
                switch (data[0]) {
                    case 1:
                        LogUtils.print("飞机收到数据");
                        break;
                    case 2:
                        LogUtils.print("开始飞行");
                        showMessage(getString(R.string.begin_flying));
                        break;
                    case 3:
                        LogUtils.print("飞行中断");
                        showMessage(getString(R.string.flight_interruption));
                        break;
                    case 4:
                        LogUtils.print("飞行完成");
                        showMessage(getString(R.string.flight_complete));
                        break;
                    case 5:
                        LogUtils.print("不适合飞行");
                        showMessage(getString(R.string.unsuitable_flying));
                        break;
                }
                break;
            // The GPS icon is indexed by the inherited remoteSignal. The satellite count is hidden
            // when either the signal or the count is 0.
            case 4032:
                //飞机GPS状态信息
                gpsStatusIv.setImageResource(gpsIcons[remoteSignal]);
                // Both values are inherited fields that the base class's onData, called at the top
                // of this method, has the chance to update first.
                if (remoteSignal == 0 || satelliteCount == 0) {
                    gpsNumberTv.setVisibility(View.GONE);
                } else {
                    gpsNumberTv.setVisibility(View.VISIBLE);
                    gpsNumberTv.setText(String.valueOf(satelliteCount));
                }
                break;

            // Type 4027 is text decoded as GB2312. Its first two characters form a code that is
            // handled before the text goes through the alert filter.
            case 4027:
                try {
                    String m = new String(data, "GB2312");
                    // "31" pauses remote handling for 5 seconds. It clears the remote battery text
                    // and zeroes the baseline, so no remote voltage is shown during the pause, and
                    // message 5032 ends the pause.
                    if (m.startsWith("31")) {
                        remoteLinkPaused = true;
                        lastRemoteVoltage = 0f;
                        remoteControlTv.setText("");
                        messageHandler.removeMessages(5032);
                        messageHandler.sendEmptyMessageDelayed(5032, 5000);
                    } else if (m.startsWith("30") && !remoteLinkPaused) {
                        // A "30" code starts go-home with the same steps as the slide-confirm path
                        // in onClick, but only when go-home is off and no pause is in effect.
                        if (!trackingActive) {
                            trackingActive = true;
                            initController();
                            commandSender.setGoHome(1);
                            goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                            if (null != followController) {
                                followController.stopThread();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            followController = null;
                            functionPopupWindow.setTrackEnabled(false);
                            followView.setTouch(false);
                            AxisSmoother.reset();
                            if (null != commandSender) commandSender.setRocker(64);
                            messageHandler.sendEmptyMessageDelayed(5014, 200);
                            messageHandler.sendEmptyMessageDelayed(5011, 1000);
                        }
                    } else if (m.startsWith("34")) {
                        // A "34" code ends go-home if it is on. The setGoHome call and the 5011
                        // follow-up are skipped when commandSender is null.
                        if (trackingActive) {
                            trackingActive = false;
                            if (null != commandSender) {
                                commandSender.setGoHome(0);
                                messageHandler.sendEmptyMessageDelayed(5011, 1000);
                            }
                            goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        }
                    } else if (m.startsWith("33")) {
                        // While paused, a "33" code returns at once. That also skips the alert
                        // filtering and display below.
                        if (remoteLinkPaused) {
                            return;
                        }
                        // Shows the empty remote-battery icon and starts blinking once. The
                        // null-animation check stops a repeated "33" from restarting the blink.
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_0);
                        if (null == remoteControlVIv.getAnimation()) {
                            remoteControlVIv.startAnimation(createBlinkAnimation());
                            remoteControlTv.startAnimation(createBlinkAnimation());
                        }
                    }
                    // The filter may return an empty result, in which case nothing is displayed.
                    m = alertFilter.filterMessage(m);
                    if (alertEnabled && !ByteUtils.isEmpty(m)) {
                        FileLogger.log(m);
                        // Drops the two-character code prefix and shows the rest for 5 seconds.
                        // Replacing any pending 5031 restarts that window when a new alert
                        // arrives.
                        String text = m.substring(2);
                        planeAlertTv.setVisibility(View.VISIBLE);
                        planeAlertTv.setText(text);
                        messageHandler.removeMessages(5031);
                        messageHandler.sendEmptyMessageDelayed(5031, 5000);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Registration here is paired with unregistration in onPause. EventBus throws if the same
     * subscriber is registered twice, so keeping this pairing keeps one registration at a time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Stops any recording before the base class pauses, so the capture callbacks still run while
     * the screen is active.
     */
    @Override
    protected void onPause() {
        if (recording) {
            toggleVideoRecording(false);
        }
        super.onPause();
        // Unregistered on every pause, so no-fly-zone events are not delivered while the screen is
        // in the background.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the delayed messages this screen posts, after the base class has seen them.
     */
    @Override
    public void handleDefault(Message msg) {
        super.handleDefault(msg);
        switch (msg.what) {
            // Posted 5 seconds after an alert text is shown. It clears and hides the text.
            case 5031:
                planeAlertTv.setText("");
                planeAlertTv.setVisibility(View.GONE);
                break;

            // Switches to photo mode, then presses the shutter so that the photo branch runs.
            case 5012:
                photoMode = true;
                cameraSwitchBtn.setBackgroundResource(R.drawable.ic_switch_photo);
                cancelButton.callOnClick();
                break;

            // Switches to video mode, then presses the shutter, which starts or stops recording
            // depending on the recording flag.
            case 180502:
                photoMode = false;
                cameraSwitchBtn.setBackgroundResource(R.drawable.ic_switch_video);
                cancelButton.callOnClick();
                break;

            // Ends the 5-second pause begun by a "31" message. The baseline goes back to 100 so
            // that the next remote reading is shown.
            case 5032:
                remoteLinkPaused = false;
                lastRemoteVoltage = 100f;
                break;

            // Posted 2 seconds after the last gimbal button press. It lets onFlyInfo move the
            // slider again.
            case 5033:
                ptzAutoSync = true;
                break;
            // Posted 2 seconds after the last recording state change. It stops the FlyInfoSender
            // and sets the field to null, so the next change creates a new one.
            case 5034:
                if (videoRecordTask != null) {
                    videoRecordTask.stopThread();
                    videoRecordTask = null;
                }
                break;
        }
    }

    /**
     * Created on first entry into a no-fly zone and set back to null on exit, so the next entry
     * builds a new popup.
     */
    private NoFlyZonePopup noFlyZonePopup;

    /**
     * Runs on the main thread because each case touches views or shows dialogs. Delivery happens
     * only while the screen is registered between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage msg) {
        switch (msg.type) {
            // Event 500 asks the user to update the no-fly-zone data and offers to open the
            // download screen. The negative button only closes the dialog.
            case 500:
                //提示更新禁飞区数据
                LogUtils.print("需要更新禁飞数据");
                FileLogger.log("需要更新禁飞数据");
                new AlertDialog.Builder(this)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.建议更新禁飞数据)
                        .setPositiveButton(R.string.前往更新, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openActivity(DownloadNoFlyZoneDataActivity.class);
                            }
                        })
                        .setNegativeButton(R.string.暂不更新, null)
                        .show();
                break;
            case 501: {
                //进入禁飞区
                if ((boolean) msg.data) {
                    // msg.data is unboxed as a boolean: true means entering a zone, false means
                    // leaving it. On entry the popup is shown once, and its flight state is
                    // refreshed on every event.
                    if (noFlyZonePopup == null) {
                        noFlyZonePopup = new NoFlyZonePopup(this);
                    }
                    if (!noFlyZonePopup.isShowing())
                        noFlyZonePopup.showAt(anchorView);
                    noFlyZonePopup.setInFlight(FlightActivity.flying);
                } else {
                    // On exit the popup is dismissed and dropped, so a later entry starts with a
                    // new one.
                    if (noFlyZonePopup != null) {
                        noFlyZonePopup.dismiss();
                        noFlyZonePopup = null;
                    }
                }
                break;
            }
            // Event 502 reloads the cached zone data into the map, with the same null checks as
            // loadNoFlyZoneData.
            case 502:
                if (mapView != null) {
                    AAMapDataBean aaMapDataBean = NoFlyZoneCache.getInstance().getMapData();
                    if (aaMapDataBean != null) {
                        mapView.setNoFlyZoneData(aaMapDataBean);
                    }
                }
                break;
        }
    }
}
