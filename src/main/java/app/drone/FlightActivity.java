/*
 * Runs the flight screen. Parsed drone packets arrive through onData and become field state,
 * dialogs, map updates and log lines. Commands go back out through a ControlThread that
 * initController creates on demand. Video frames from onFrameData go to the optional frame
 * processor and follow tracker, and the UI work they trigger is posted as numbered messages to
 * messageHandler. The same handler runs the timed chains: the takeoff/land command pulse, the
 * 3-2-1 countdown and the thumbnail progress bar. The static flying flag is written only from 4037
 * status packets and decides whether the slide dialog lands or takes off.
 */
package app.drone;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.DrawableRes;
import app.RawRes;
import app.res.StringRes;
import com.core.app.base.AppContext;
import com.core.app.base.BaseActivity;
import app.snapshot.PhotoCapture;
import app.activity.lifecycle.BitmapLoadListener;
import app.activity.lifecycle.DataCallback;
import app.activity.lifecycle.DoneCallback;
import app.activity.lifecycle.TaskCallback;
import app.media.video.opengl.filter.type.FilterType;
import app.media.video.opengl.layout.PositionMode;
import app.activity.vr.VrManager;
import app.control.AttitudeSender;
import app.control.ControlThread;
import app.control.GestureTask;
import app.control.GpsPointSender;
import app.control.LocationSender;
import app.control.LocationThread;
import app.control.RockerSender;
import app.control.YuvFrameThread;
import app.drone.util.AlertFilter;
import app.drone.util.AxisSmoother;
import app.drone.util.FlightLimitController;
import app.drone.util.FlightRecorder;
import app.drone.util.FlyPreferences;
import app.drone.util.PlanePositionStore;
import app.drone.util.SensorHeading;
import app.drone.util.SoundPlayer;
import app.drone.util.StatusPoller;
import app.drone.util.UnitConverter;

import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.music.MusicPlayer;
import com.sj.baselibrary.view.ConfirmDialog;
import com.sj.baselibrary.view.CustomMapView;
import com.sj.baselibrary.view.DistanceDialog;
import com.sj.baselibrary.view.DroneAngleView;
import com.sj.baselibrary.view.FenceDialog;
import com.sj.baselibrary.view.FilterPanel;
import com.sj.baselibrary.view.FlyLockView;
import com.sj.baselibrary.view.FollowView;
import com.sj.baselibrary.view.HelpDialog;
import com.sj.baselibrary.view.InfoDialog;
import com.sj.baselibrary.view.MapDialog;
import com.sj.baselibrary.view.PhotoAnimView;
import com.sj.baselibrary.view.ProgressDialog;
import com.sj.baselibrary.view.SettingsDialog;
import com.sj.baselibrary.view.StatusDialog;
import com.sj.baselibrary.view.WaitDialog;
import com.sj.baselibrary.view.WarningDialog;
import com.sj.baselibrary.view.ZoomManager;
import com.sj.convert.DataUtils;
import com.sj.convert.model.FlyInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as DroneApp's data callback in onCreate and clears that registration in
 * onDestroy; the location callback only forwards phone fixes to angleView. Subclasses receive
 * converted values through the empty onSpeedInfo, onFlyInfo, onRouteReady and handleDefault hooks.
 */
public class FlightActivity extends BaseActivity implements DataCallback, LocationThread.LocationCallback {

    //拿来解锁按钮的正好是起飞降落 直接用作这个变量
    public static boolean flying = false;
    //加载缩略图阶段的进度条的滚动进度
    private int loadProgress;

    /**
     * Created on first need for error codes 3 and 4, and dropped again when code -1 arrives while
     * it is showing.
     */
    protected StatusDialog statusDialog;
    /**
     * Created when a 4039 packet carries state 0; later states only update it while it is visible.
     */
    private WarningDialog warningDialog;
    private FlyLockView flyLockView;
    /**
     * Shows the countdown digits driven by message 180501.
     */
    protected TextView countdownText;
    /**
     * Receives distance, heading, bearing and compass updates. Most callers check it for null, but
     * the 4033 branch does not.
     */
    protected DroneAngleView angleView;
    /**
     * Holds the last logged FlyInfo text, so an unchanged status packet is not written to the file
     * log again.
     */
    private String lastStatusText;
    protected CustomButton cancelButton;
    /**
     * Holds the last logged distance/speed line, so repeated identical readings are logged once.
     */
    protected String lastInfoText;
    protected PhotoAnimView progressAnimView;
    /**
     * Holds the last logged position and attitude line, so only changes reach the file log.
     */
    protected String lastDebugText;
    protected TextView progressText;
    protected TextView statusText;
    protected CustomButton trackButton;
    protected TextView storageText;
    /**
     * Holds the status value from the previous 4037 packet. A change from 4 to any other value
     * resets the map's flight route.
     */
    private int lastPlacSt;
    //限远警告弹窗
    public DistanceDialog distanceDialog;
    //当前距离
    public float distance;
    //飞行高度
    public float height;
    //水平速度
    public float horizontalSpeed;
    //垂直速度
    public float verticalSpeed;


    /*===================摇杆的状态===================*/
    public int flyUp;
    /**
     * Each direction flag is zeroed on every 4037 packet and then set to 1 from its axis value (1
     * or 2). Because each axis picks one branch, opposite flags such as up and down are never both
     * 1.
     */
    public int flyDown;
    public int moveRight;
    public int moveLeft;
    public int moveForward;
    public int moveBack;
    public int turnLeft;
    public int turnRight;

    /*===================GPS信息===================*/
    public double droneLng = 0.0;
    /**
     * Degrees decoded from 4034 packets. While either coordinate is exactly 0.0, the position is
     * treated as unknown: it updates neither the map nor the takeoff target point.
     */
    public double droneLat = 0.0;
    /**
     * Raw two-byte heading from 4035 packets, also passed to the map and the position store.
     */
    public float droneHeading = 0.0f;

    /*===================角度信息===================*/
    public int pitchAngle = 0;
    /**
     * Signed single-byte values from 4036 packets, used only in the debug log line.
     */
    public int rollAngle = 0;


    /**
     * Updated only when a shutter press is accepted, so ignored presses do not extend the debounce
     * window.
     */
    private long lastClickTime;//拍照按钮的最近一次点击时间 防止频繁点击
    /**
     * First child of the content container; its background is faded out once video arrives.
     */
    public View rootView;
    /*===================地图===================*/
    public CustomMapView mapView;

    /**
     * Overlay where the user drags a box to pick a target and where the tracked box is drawn.
     */
    public FollowView followView; // 跟随框选视图
    /**
     * Ratio between the 1280x720 tracking frame and the overlay size. The value 0 means not
     * computed yet; it is set once, on the first follow start.
     */
    private double scaleX = 0;
    private double scaleY = 0;
    /*===================跟随===================*/
    public YuvFrameThread followController;


    //飞行记录
    public FlightRecorder flightRecorder;
    /*===================采集数据===================*/
    public AlertFilter alertFilter;


    /*===================是否正在跟随目标===================*/
    private boolean followingTarget = false;

    /*===================控制指令线程===================*/
    public ControlThread commandSender;
    /*===================目标跟踪线程===================*/
    public GestureTask frameProcessor;
    /**
     * Shared by the manual format dialog and by device-driven formatting (2020). Message 5030
     * dismisses it and nulls it, so the next 2020 creates a fresh one.
     */
    public ProgressDialog progressDialog;//格式化进度条
    /*===================跟踪录像状态===================*/
    public boolean trackingActive = false;


    /*===================首次拿到视频帧数据===================*/
    private boolean firstFrame = true;


    /*===================GPS数据提供===================*/
    public LocationThread gpsProvider;
    /**
     * Created lazily for error code 0 and nulled when code -1 dismisses it.
     */
    private FenceDialog fenceDialog;
    //音乐播放器
    public MusicPlayer musicPlayer;
    //等待弹窗
    private WaitDialog waitDialog;
    //标记是否支持跟踪
    public boolean canFollow = true;
    //录像中的标记
    public boolean recording = false;
    /**
     * Value 5 converts distance, height and both speeds to feet, value 15 converts only horizontal
     * speed to km/h, and any other value leaves the decoded numbers unchanged.
     */
    protected int unitType = 10;//单位格式
    /**
     * Set by packet 2025. The next video frame clears it and posts 5037, which resends the flight
     * limit settings once the link is delivering data again.
     */
    private boolean reconnecting = false;//TCP重连标记

    /**
     * Only cleared here, on a reconnect notice.
     */
    private final List<Byte> receivedBytes = new ArrayList<>();


    /**
     * True while the status value is exactly 4; it is mirrored to the map.
     */
    public boolean pointFlying = false;
    /** true: the shutter takes photos; false: it records video. */
    protected boolean photoMode = true;
    /*===================信号值和卫星量===================*/
    public int remoteSignal;
    /**
     * Raw signed byte from 4041 packets, used only in the debug log.
     */
    public int satelliteCount;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so frame
     * and timer code can post UI work here. Codes not listed, including 5011 and 5034 posted
     * elsewhere in this class, go to handleDefault.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                //首次拿到画面 背景渐隐
                case 2004: {
                    // Fades the background alpha from 255 to 0 over 1.5 s so the video behind it
                    // shows through. It expects rootView to have a background drawable.
                    Drawable background = rootView.getBackground();
                    ValueAnimator animator = ValueAnimator.ofInt(255, 0);
                    animator.setDuration(1500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Integer alpha = (Integer) valueAnimator.getAnimatedValue();
                            background.setAlpha(alpha);
                        }
                    });
                    animator.start();
                    break;
                }
                //起飞指令复位
                case 5008:
                    // Ends the roughly one-second takeoff pulse started by showFlyUnlock by
                    // setting the flag back to 0, then re-enables the track button.
                    if (commandSender != null) {
                        commandSender.setAutoTakeoff(0);
                    }
                    ViewUtils.setEnabled(trackButton, true);
                    // Removing before sending keeps at most one pending 5011, which then fires 500
                    // ms after the latest reset.
                    messageHandler.removeMessages(5011);
                    messageHandler.sendEmptyMessageDelayed(5011, 500);
                    break;
                //降落指令复位
                case 5009:
                    if (commandSender != null) {
                        commandSender.setAutoLand(0);
                    }
                    ViewUtils.setEnabled(trackButton, true);
                    messageHandler.removeMessages(5011);
                    messageHandler.sendEmptyMessageDelayed(5011, 500);
                    break;
                case 5012:
                    // Final step of the countdown: the subclass handles it through handleDefault,
                    // and the frame processor is told to clean 1.2 s later.
                    handleDefault(message);
                    messageHandler.sendEmptyMessageDelayed(5013, 1200);
                    break;
                case 5013:
                    LogUtils.log("---clean---");
                    if (frameProcessor != null) {
                        // Reached 1.2 s after the countdown ends or 3 s after 180502.
                        frameProcessor.setClean(true);
                    }
                    break;
                case 5014:
                    // Posted 200 ms after tracking stops, which removes the drawn follow box.
                    followView.clear();
                    break;
                case 5018:
                    if (statusText != null) {
                        // The message object must be a String.
                        statusText.setText((String) message.obj);
                    }
                    break;
                /*===================隐藏格式化弹窗===================*/
                case 5030:
                    // Sent 3 s after a format success or failure: it asks for fresh status and
                    // then closes the format dialog.
                    StatusPoller.logAndRequestStatus();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                /*===================缩略图加载进度===================*/
                case 5035:
                    // Progress loop. onBitmapLoaded resets the counter to 0 and posts this
                    // message, and each pass adds 1 and reposts after 60 ms. Values 1 to 100 are
                    // displayed, and at 101 the bar and text are hidden and cancel is enabled
                    // again, so the run lasts about 100 × 60 ms = 6 s.
                    loadProgress += 1;
                    if (loadProgress > 100) {
                        ViewUtils.setEnabled(cancelButton, true);
                        progressAnimView.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        break;
                    }
                    progressAnimView.setProgress(loadProgress);
                    progressText.setText(getString(StringRes.PROGRESS_FORMAT, loadProgress, "%"));
                    messageHandler.sendEmptyMessageDelayed(5035, 60);
                    break;
                case 5037:
                    // The flag was already cleared in onFrameData; clearing it again here keeps a
                    // directly posted 5037 consistent.
                    reconnecting = false;
                    FlightLimitController.getInstance().sendLimitSettings();
                    break;
                /*===================倒计时===================*/
                case 180501: {
                    // Each step plays the countdown sound, then shrinks the digit from 18x to 1x
                    // about its centre while fading it from opaque to invisible over 900 ms.
                    SoundPlayer.playSoundFromContext(getContext(), RawRes.COUNTDOWN);
                    AnimationSet animationSet = new AnimationSet(true);
                    //float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue
                    ScaleAnimation scale = new ScaleAnimation(18, 1, 18, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    scale.setDuration(900);
                    animationSet.addAnimation(scale);

                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                    alpha.setDuration(900);
                    animationSet.addAnimation(alpha);
                    // Fill-after keeps the digit invisible once the animation ends, instead of
                    // snapping back to full size.
                    animationSet.setFillAfter(true);
                    String num = (String) message.obj;
                    // A message with no object starts the count at "3".
                    if (num == null) {
                        num = "3";
                    }
                    countdownText.setText(num);
                    countdownText.startAnimation(animationSet);
                    Message msg = new Message();
                    msg.what = 180501;
                    // Chain: "3" vibrates and posts "2" after 1 s, "2" posts "1" after 1 s, and
                    // "1" (or any other string) posts 5012 after 1 s. A full countdown therefore
                    // takes about 3 s.
                    switch (num) {
                        case "3":
                            vibrate();
                            msg.obj = "2";
                            messageHandler.sendMessageDelayed(msg, 1000);
                            break;
                        case "2":
                            msg.obj = "1";
                            messageHandler.sendMessageDelayed(msg, 1000);
                            break;
                        default:
                            messageHandler.sendEmptyMessageDelayed(5012, 1000);
                            break;
                    }
                    break;
                }
                case 180502:
                    handleDefault(message);
                    vibrate();
                    SoundPlayer.playSoundFromContext(getContext(), RawRes.SHUTTER_DONE);
                    messageHandler.sendEmptyMessageDelayed(5013, 3000);
                    break;
                /*===================跟丢===================*/
                case 180600:
                    // Target lost: tracking stops steering, the pan smoother is reset and the
                    // rocker returns to 64, the same value used when following stops.
                    followingTarget = false;
                    LogUtils.logWarning("跟丢了！！！！");
                    AxisSmoother.reset();
                    if (commandSender != null) {
                        commandSender.setRocker(64);
                    }
                    // The overlay box is cleared 200 ms later instead of at once.
                    messageHandler.sendEmptyMessageDelayed(5014, 200);
                    showToast(StringRes.FOLLOW_LOST);
                    break;
                /*===================跟随目标位置===================*/
                case 180601: {
                    // The tracker reports x, y, width and height in 1280x720 frame coordinates.
                    int[] box = (int[]) message.obj;
                    // A zero in any of the four values skips both drawing and steering.
                    if (box[0] != 0 && box[1] != 0 && box[2] != 0 && box[3] != 0) {
                        //画框
                        Rect rect = new Rect();
                        // Divides by the scale to return to overlay pixels. With an overlay 1920
                        // wide, scaleX is 0.667, so frame x 640 draws at 960.
                        rect.left = (int) (box[0] / scaleX);
                        rect.top = (int) (box[1] / scaleY);
                        rect.right = rect.left + (int) (box[2] / scaleX);
                        rect.bottom = rect.top + (int) (box[3] / scaleY);
                        followView.setFollowRect(rect);

                        //计算x 轴
                        int xPos = box[0] + box[2] / 2;
                        // Pan is computed from the box's horizontal centre. For x 600 and width
                        // 80, the centre passed on is 640.
                        int pan = AxisSmoother.computePan(xPos);
                        // The box is still drawn when not following, but the rocker is driven only
                        // while followingTarget is true.
                        if (followingTarget) {
                            if (commandSender != null) {
                                commandSender.setRocker(pan);
                            }
                        }
                    }
                    break;
                }
                /*===================跟随耗时===================*/
                case 180602:
                    LogUtils.log("跟随耗时：" + message.obj);
                    break;
                default:
                    handleDefault(message);
                    break;
            }
        }
    };

    private void applyFilter(FilterType filterType) {
        // The view position is reapplied 10 ms after the filter change, using the current zoom, so
        // the new filter keeps the zoomed framing.
        VrManager.applyFilter(filterType);
        //给一个缩放比例
        messageHandler.postDelayed(() -> VrManager.applyPosition(PositionMode.CENTER_INVARIANT, ZoomManager.getInstance().getZoom()), 10L);
    }


    /**
     * Hook that receives values already converted to the chosen unit; it does nothing here.
     */
    protected void onSpeedInfo(float distance, float height, float horizontalSpeed, float verticalSpeed) {
    }


    /**
     * Hook called after each status packet has updated the flags and flight state; it does nothing
     * here.
     */
    protected void onFlyInfo(FlyInfo flyInfo) {

    }

    protected void takePhoto() {
        long currentTime = System.currentTimeMillis();
        // Debounce: a press is accepted only more than 800 ms after the last accepted one. After
        // an accepted press at 1000 ms, a press at 1500 is ignored and one at 1900 is taken.
        if (currentTime - lastClickTime > 800) { // 防抖
            lastClickTime = currentTime;
            //拍照的回调
            DoneCallback doneCallback = new DoneCallback() {
                @Override
                public void onDone() {
                    SoundPlayer.playSoundFromContext(getContext(), RawRes.SHUTTER);
                }
            };
            // Captures at 4K size; the shutter sound plays from the completion callback, not at
            // the press.
            VrManager.capturePhoto(this, MediaPixel.P_4K, doneCallback);
        }
    }

    //点击了录像之类的
    protected void startCapture(boolean shouldRecord, boolean withAudio, TaskCallback taskCallback) {
        // Forwards the record flag, audio flag and callback unchanged.
        VrManager.startCapture(this, shouldRecord, withAudio, taskCallback);
    }


    /**
     * Receives the waypoint list when the active protocol is HACK_FLY; the default does nothing.
     */
    protected void onRouteReady(List<LngLat> lngLatList) {
        // 回调到这里 lngLatList数据
    }


    protected void stopFollowing() {
        // Called on landing and by subclasses. It stops GPS sending, clears the go-home flag and,
        // when a tracker exists, stops it and centres the rocker.
        gpsProvider.setSending(false);
        trackingActive = false;
        if (commandSender != null) {
            // Message 5011 is left to handleDefault one second later.
            commandSender.setGoHome(0);
            messageHandler.sendEmptyMessageDelayed(5011, 1000);
        }
        if (followController != null) {
            // Stopping the tracker and nulling it means onFrameData stops feeding frames to it.
            followController.stopThread();
            followController = null;
            followView.setTouch(false);
            AxisSmoother.reset();
            if (commandSender != null) {
                commandSender.setRocker(64);
            }
            messageHandler.sendEmptyMessageDelayed(5014, 200);
        }
        // Removes the map's target point so the next takeoff can place a new one at the drone's
        // position.
        if (mapView != null && mapView.isInitialized() && mapView.hasTargetPoint()) {
            mapView.clearTargetPoint();
        }
    }


    protected void showControlPanel() {
        // Requires a live connection; otherwise only a toast is shown.
        if (!DroneApp.getInstance().isConnected()) {
            showToast(StringRes.NOT_CONNECTED);
            return;
        }
        FilterPanel.getInstance().show(anchorView);
    }

    //解锁和上锁 判断依据就是 地面还是半空 飞行状态
    //比如点击的时候已经上天了 就是上锁
    public void showFlyUnlock() {
        // The dialog is chosen from the static flying flag: airborne offers landing and grounded
        // offers takeoff.
        if (!DroneApp.getInstance().isConnected()) {
            showToast(StringRes.NOT_CONNECTED);
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        int textID;
        if (FlightActivity.flying) {
            dialog.setIconRes(DrawableRes.ICON_LAND);
            dialog.setTitleRes(StringRes.LAND_TITLE);
            dialog.setMessageRes(StringRes.LAND_MESSAGE);
            textID = StringRes.LAND_BUTTON;
        } else {
            dialog.setIconRes(DrawableRes.ICON_TAKEOFF);
            dialog.setTitleRes(StringRes.TAKEOFF_TITLE);
            dialog.setMessageRes(StringRes.TAKEOFF_MESSAGE);
            textID = StringRes.TAKEOFF_BUTTON;
        }

        dialog.setSlideTextRes(textID);
        dialog.setOnUnlockListener(new SlideUnLockView.SlideUnlockListener() {
            @Override
            public void onUnlock() {
                dialog.dismissDialog();
                //如果还没创建线程
                initController();
                // initController makes sure a sender thread exists before its flags are set. The
                // track button stays disabled until the reset message re-enables it.
                ViewUtils.setEnabled(trackButton, false);
                if (FlightActivity.flying) {
                    // Setting one flag to 1 and the other to 0 means only one command is active
                    // during the pulse; 5009 or 5008 clears it after 1 s.
                    commandSender.setAutoLand(1);
                    commandSender.setAutoTakeoff(0);
                    messageHandler.sendEmptyMessageDelayed(5009, 1000);
                } else {
                    commandSender.setAutoLand(0);
                    commandSender.setAutoTakeoff(1);
                    messageHandler.sendEmptyMessageDelayed(5008, 1000);
                }
            }
        });
        dialog.showDialog();
    }

    //显示格式化弹窗
    protected void showFormatDialog() {
        if (!DroneApp.getInstance().isConnected()) {
            showToast(StringRes.NOT_CONNECTED);
            return;
        }
        // The manual dialog is stored in the same field as device-driven formatting, so the later
        // 2021/2022 packets update this same dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringRes.FORMAT_DIALOG_TITLE));
        progressDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel asks the device for fresh status before closing; confirm only closes.
                StatusPoller.requestStatus();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        progressDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        progressDialog.show();
    }

    //上传航点 确认后进行封包
    protected void uploadWaypoints() {
        if (!DroneApp.getInstance().isConnected()) {
            showToast(StringRes.NOT_CONNECTED);
            return;
        }
        // An empty route stops here with a toast, before any dialog is shown.
        if (mapView.getLngLatList().isEmpty()) {
            showToast(StringRes.NO_WAYPOINTS);
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setIconRes(DrawableRes.ICON_UPLOAD);
        dialog.setTitleRes(StringRes.UPLOAD_TITLE);
        dialog.setMessageRes(StringRes.UPLOAD_MESSAGE);
        dialog.setSlideTextRes(StringRes.UPLOAD_BUTTON);
        dialog.setOnUnlockListener(new SlideUnLockView.SlideUnlockListener() {
            @Override
            public void onUnlock() {
                dialog.dismissDialog();
                // Under HACK_FLY the points go to the onRouteReady hook instead of being packed
                // here.
                if (DroneApp.protocol == ProtocolEnum.HACK_FLY) {
                    onRouteReady(mapView.getLngLatList());
                } else {
                    //包头 + 航点数据 + 校验位
                    byte[] headBuf = new byte[133];
                    // The frame is four fixed header bytes, 8 bytes per point and a checksum at
                    // index 132, so the 128 data bytes hold 16 points. Unused slots stay zero.
                    headBuf[0] = 90;
                    headBuf[1] = 85;
                    headBuf[2] = -127;
                    headBuf[3] = 7;
                    int offset = 4;
                    for (LngLat point : mapView.getLngLatList()) {
                        double longitude = point.getLongitude();//经度
                        double latitude = point.getLatitude(); // 纬度
                        //换算公式
                        int longTemp = (int) (longitude * 10000000);
                        int latTemp = (int) (latitude * 10000000);

                        // Each coordinate is scaled by 10^7 and written big-endian, longitude
                        // first. Longitude 116.5 becomes 1,165,000,000 = 0x45707D40, written as
                        // 0x45, 0x70, 0x7D, 0x40.
                        headBuf[offset++] = (byte) ((longTemp & 0xFF000000L) >> 0x18);
                        headBuf[offset++] = (byte) ((longTemp & 0xFF0000) >> 0x10);
                        headBuf[offset++] = (byte) ((longTemp & 0xFF00) >> 0x8);
                        headBuf[offset++] = (byte) (longTemp & 0xFF);
                        headBuf[offset++] = (byte) ((latTemp & 0xFF000000L) >> 0x18);
                        headBuf[offset++] = (byte) ((latTemp & 0xFF0000) >> 0x10);
                        headBuf[offset++] = (byte) ((latTemp & 0xFF00) >> 0x8);
                        headBuf[offset++] = (byte) (latTemp & 0xFF);
                    }
                    // The checksum XORs bytes 2 through 132. Index 132 is still 0 at that point,
                    // so it does not change the result; bytes 0x81 and 0x07 alone give 0x86.
                    byte check = 0;
                    for (int i = 2; i < 133; i++) {
                        //从第三个字节起全部异或
                        check = (byte) (headBuf[i] ^ check);
                    }
                    headBuf[132] = check;
                    LogUtils.log("发送指点数据");
                    DroneApp.getInstance().sendBytes(headBuf);
                }
            }
        });
        dialog.showDialog();
    }

    protected void showSettingsView() {
        if (!DroneApp.getInstance().isConnected()) {
            showToast(StringRes.NOT_CONNECTED);
            return;
        }
        ZoomManager.getInstance().show(anchorView);
    }


    public void initController() {
        // Created only once per activity. The protocol picks the sender type, and onDestroy stops
        // it and clears the field.
        if (commandSender == null) {
            if (DroneApp.protocol == ProtocolEnum.HACK_FLY) {
                commandSender = new RockerSender();
            } else {
                commandSender = new AttitudeSender();
            }
            commandSender.start();
        }
    }


    public void vibrate() {
        // Vibrates for 200 ms, and only if the device reports having a vibrator.
        Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        //vibrator.hasVibrator() 判断手机硬件是否有振动器
        if (vib != null && vib.hasVibrator()) {
            vib.vibrate(200);
        }
    }




    public void callBackClick(View view) {
        // Click handler matched by view id; ids not listed do nothing.
        if (view.getId() == DrawableIds.BTN_MAP) {
            MapDialog mapDialog = new MapDialog(getContext());
            mapDialog.show(anchorView);
        } else if (view.getId() == DrawableIds.BTN_REBOOT) {
            ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.setTitleRes(StringRes.REBOOT_TITLE);
            dialog.setMessageRes(StringRes.REBOOT_MESSAGE);
            dialog.setSlideTextRes(StringRes.REBOOT_BUTTON);
            dialog.setOnUnlockListener(new SlideUnLockView.SlideUnlockListener() {
                @Override
                public void onUnlock() {
                    dialog.dismissDialog();
                    // Auto-reconnect is turned off before the reboot command is sent.
                    DroneApp.setAutoReconnect(false);
                    DroneApp.reboot();
                }
            });
            dialog.showDialog();
        } else if (view.getId() == DrawableIds.BTN_SETTINGS) {
            new SettingsDialog().show(getSupportFragmentManager(), "setting");
        } else if (view.getId() == DrawableIds.BTN_INFO) {
            InfoDialog infoDialog = new InfoDialog(getContext());
            infoDialog.show(anchorView);
        } else if (view.getId() == DrawableIds.BTN_HELP) {
            HelpDialog dialog = new HelpDialog(getContext());
            dialog.show(anchorView);
        } else if (view.getId() == DrawableIds.BTN_RESET) {
            DroneApp.reset();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen mode is set before super.onCreate, which builds the content container used
        // below.
        setFullScreen(false);
        super.onCreate(savedInstanceState);
        // The base layout's first child becomes rootView, whose background is faded out on the
        // first frame.
        rootView = contentContainer.getChildAt(0);
        mapView = new CustomMapView(this);
        // The mini map is 142x80 dp at the bottom-left with 13 dp margins and stays invisible
        // until another view shows it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewUtils.dpToPx(this, 142), ViewUtils.dpToPx(this, 80));
        params.gravity = Gravity.BOTTOM;
        params.leftMargin = ViewUtils.dpToPx(this, 13);
        params.bottomMargin = ViewUtils.dpToPx(this, 13);
        contentContainer.addView(mapView, params);
        mapView.init(getContext());
        mapView.setVisibility(View.INVISIBLE);
        followView = new FollowView(getContext());
        // Index 1 places the follow overlay just above rootView and below views appended later,
        // such as the map.
        contentContainer.addView(followView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        musicPlayer = new MusicPlayer(this);

        //飞行记录
        flightRecorder = new FlightRecorder(this);
        alertFilter = new AlertFilter();
        //黑客协议的话 开启另一个线程
        gpsProvider = DroneApp.protocol == ProtocolEnum.HACK_FLY ? new GpsPointSender(getContext()) : new LocationSender(getContext());
        // The protocol decides which location sender runs; its callback is this activity's
        // onLocationChanged.
        gpsProvider.startUpdates();
        gpsProvider.setCallback(this);
        // Must run after followView and musicPlayer exist, because it attaches listeners to both.
        initListeners();//接口初始化
        // From here on, onData receives packets.
        DroneApp.getInstance().setDataCallback(this);
        FlightLimitController.getInstance().sendLimitSettings();


        StatusPoller.logAndRequestStatus();
        DroneApp.requestInfo();
        // 初始化map
        MapDialog.init();
        //启动传感器监听器
        SensorHeading.getInstance().start();
        // 初始化控制线程
        initController();

        // Zone settings from stored preferences are applied only in debug mode.
        if (DroneApp.debugMode) {
            DroneApp.applyZoneSetting(FlyPreferences.getInstance().getZoneSetting());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering the data callback stops further onData calls into released views.
        super.onDestroy();
        mapView.onDestroyMap();
        // 释放数据回调
        DroneApp.getInstance().setDataCallback(null);
        // 释放传感器监听器
        SensorHeading.getInstance().stop();
        //执行缓存的log日志
        FileLogger.flushLog();
        ZoomManager.release();
        FilterPanel.release();
        if (flightRecorder != null) {
            flightRecorder.release();
            flightRecorder = null;
        }
        // Each worker thread is stopped and its field nulled, so code that checks for null treats
        // it as absent.
        if (commandSender != null) {
            commandSender.stopThread();
            commandSender = null;
        }
        if (frameProcessor != null) {
            frameProcessor.stopThread();
            frameProcessor = null;
        }
        if (followController != null) {
            followController.stopThread();
            followController = null;
        }
        if (gpsProvider != null) {
            gpsProvider.stopThread();
            gpsProvider = null;
        }
    }

    //定位回调
    @Override
    public void onLocationChanged(Location location) {

        // Only the angle view uses the phone's location.
        if (angleView != null) {
            angleView.setLocation(location);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map's own lifecycle follows the activity's pause and resume.
        mapView.onPauseMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResumeMap();
        LogUtils.log("---onResume--");
    }


    @Override
    public void onData(int type, byte[] data) {
        switch (type) {
            /*===================卫星数量===================*/
            case 4041:
                // Raw signed byte, shown only in the debug log.
                satelliteCount = data[0];
                break;
            /*===================存储卡容量===================*/
            case 2018: {
                storageText.setTextColor(Color.WHITE);
                // Storage readings of zero for both total and free mean nothing has been reported
                // yet, so the text is left as it was. The values are divided by 1024: a total of
                // 30720 is shown as 30.00G.
                if (AppContext.totalStorage == 0 && AppContext.freeStorage == 0) {
                    //防止初始化全是0的情况
                    return;
                }
                double totalGb = AppContext.totalStorage / 1024.0;
                double freeGb = AppContext.freeStorage / 1024.0;
                storageText.setText(String.format(Locale.getDefault(), "%.2fG/%.2fG", totalGb, freeGb));
                break;
            }
            case 2019:
                storageText.setText(StringRes.STORAGE_NOT_READY);
                storageText.setTextColor(Color.RED);
                break;
            /*===================格式化中===================*/
            case 2020:
                // If a dialog is already open it is reused; otherwise a progress-style dialog is
                // created whose cancel only closes it.
                if (progressDialog != null) {
                    progressDialog.setMessage("正在格式化，请稍等");
                } else {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.switchToProgress();
                    progressDialog.setMessage("正在格式化，请稍等");
                    progressDialog.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressDialog.dismiss();
                        }
                    });
                    progressDialog.show();
                }
                storageText.setText(StringRes.FORMATTING);
                storageText.setTextColor(Color.WHITE);
                break;
            /*===================格式化成功===================*/
            case 2021:
                // Success and failure both close the dialog 3 s later through 5030.
                if (progressDialog != null) {
                    progressDialog.setMessage("格式化成功");
                    messageHandler.sendEmptyMessageDelayed(5030, 3000);
                }
                storageText.setText(StringRes.FORMAT_OK);
                storageText.setTextColor(Color.WHITE);
                break;
            /*===================格式化失败===================*/
            case 2022:
                if (progressDialog != null) {
                    progressDialog.setMessage("格式化失败");
                    messageHandler.sendEmptyMessageDelayed(5030, 3000);
                }
                storageText.setText(StringRes.FORMAT_FAILED);
                storageText.setTextColor(Color.WHITE);
                break;
            case 2023:
                storageText.setText(StringRes.STORAGE_ERROR);
                storageText.setTextColor(Color.RED);
                break;
            case 2024:
                storageText.setText(StringRes.STORAGE_MISSING);
                storageText.setTextColor(Color.RED);
                break;
            /*===================TCP重连===================*/
            case 2025:
                // Reconnect: buffered bytes are dropped and the flag waits for the next video
                // frame. The nested call with code 2016 and null data hits the empty default
                // branch here.
                FileLogger.log("NOTIFY_TCP_RECONNECT");
                receivedBytes.clear();
                reconnecting = true;
                onData(2016, null);
                break;
            /*===================错误码===================*/
            case 4031: {
                // Code 0 opens the fence dialog, 3 and 4 show the status dialog with that code, 5
                // shows the reboot text and hides the status dialog, and -1 closes and drops both
                // dialogs.
                byte errCode = data[0];
                switch (errCode) {
                    case 0:
                        if (fenceDialog == null) {
                            fenceDialog = new FenceDialog(this);
                        }
                        if (!fenceDialog.isShowing()) {
                            fenceDialog.show();
                        }
                        break;
                    case 5:
                        showToast(StringRes.REBOOT_MESSAGE);
                        if (statusDialog != null && statusDialog.isShowing()) {
                            statusDialog.dismiss();
                        }
                        break;
                    case 3:
                    case 4:
                        if (statusDialog == null) {
                            statusDialog = new StatusDialog(this);
                        }
                        statusDialog.setStatus(errCode);
                        if (!statusDialog.isShowing()) {
                            statusDialog.show();
                        }
                        break;
                    // The dialogs are nulled only when they were showing, so a hidden one is
                    // reused on the next code.
                    case -1:
                        if (fenceDialog != null && fenceDialog.isShowing()) {
                            fenceDialog.dismiss();
                            fenceDialog = null;
                        }
                        if (statusDialog != null && statusDialog.isShowing()) {
                            statusDialog.dismiss();
                            statusDialog = null;
                        }
                        break;
                }
                break;
            }
            /*===================摇杆信号===================*/
            case 4032:
                // Raw signed byte, shown only in the debug log.
                remoteSignal = data[0];
                break;
            /*===================距离 高度 速度===================*/
            case 4033: {
                // Each reading is a two-byte value in tenths, so a raw 1234 becomes 123.4.
                float dist = ByteUtils.bytesToInt(new byte[]{data[0], data[1]}) / 10.0f;
                float alt = ByteUtils.bytesToInt(new byte[]{data[2], data[3]}) / 10.0f;
                float hSpeed = ByteUtils.bytesToInt(new byte[]{data[4], data[5]}) / 10.0f;
                float vSpeed = ByteUtils.bytesToInt(new byte[]{data[6], data[7]}) / 10.0f;

                //没起飞 全部清零
                if (!flying) {
                    // On the ground every reading is forced to zero, so the UI and the distance
                    // alarm see 0 until takeoff.
                    dist = 0f;
                    alt = 0f;
                    hSpeed = 0f;
                    vSpeed = 0f;
                }
                // The public fields keep the decoded values, before any unit conversion.
                distance = dist;
                height = alt;
                horizontalSpeed = hSpeed;
                verticalSpeed = vSpeed;

                // angleView is used without a null check, so this packet expects the view to be
                // set already.
                angleView.setDistance(dist);
                // 2000米 切换开关开启的情况下 限远报警
                if (DroneApp.isLimitEnabled() && dist > 2000) {
                    // The alarm opens when the limit switch is on and decoded distance exceeds
                    // 2000, before any feet conversion. Any other case closes and drops it.
                    if (distanceDialog == null) {
                        distanceDialog = new DistanceDialog(this);
                    }
                    if (!distanceDialog.isShowing()) {
                        distanceDialog.show(anchorView);
                    }
                } else {
                    if (distanceDialog != null && distanceDialog.isShowing()) {
                        distanceDialog.dismiss();
                        distanceDialog = null;
                    }
                }
                //英尺
                if (unitType == 5) {
                    // Conversion happens after the public fields and the alarm check, so only the
                    // hook and the log see converted numbers.
                    alt = UnitConverter.toFeet(alt);
                    dist = UnitConverter.toFeet(dist);
                    hSpeed = UnitConverter.toFeet(hSpeed);
                    vSpeed = UnitConverter.toFeet(vSpeed);
                } else if (unitType == 15) {
                    hSpeed = UnitConverter.toKilometersPerHour(hSpeed);
                }
                // Subclasses receive the converted values here.
                onSpeedInfo(dist, alt, hSpeed, vSpeed);
                String infoText = String.format("单位类型：%s   D:%s H:%s DS:%s VS:%s", unitType, UnitConverter.formatFloat(dist), UnitConverter.formatFloat(alt), UnitConverter.formatFloat(hSpeed), UnitConverter.formatFloat(vSpeed));
                // The line is logged only when its text changes, which keeps steady telemetry out
                // of the file log.
                if (!infoText.equals(lastInfoText)) {
                    FileLogger.log(infoText);
                }
                lastInfoText = infoText;
                // 打印log
                String location = gpsProvider.getLocation() == null ? "" : String.format("坐标:[%s , %s] 精度:%s", gpsProvider.getLocation().getLongitude(), gpsProvider.getLocation().getLatitude(), gpsProvider.getAccuracy());
                // Debug line combining drone position, signal, satellites, heading, tilt and the
                // phone's location; it too is logged only on change.
                String debugText = String.format("飞机坐标[%s , %s]  gps信号:%s  gps星数:%s 角度:%s  前后倾斜角度:%s  左右倾斜角度:%s  手机gps信息:%s", droneLng, droneLat, remoteSignal, satelliteCount, droneHeading, pitchAngle, rollAngle, location);
                if (!debugText.equals(lastDebugText)) {
                    FileLogger.log(debugText);
                }
                lastDebugText = debugText;
                break;
            }
            /*===================飞机坐标===================*/
            case 4034: {
                // Coordinates are little-endian 32-bit integers in 10^-7 degrees. Bytes 0x80,
                // 0x96, 0x98, 0x00 give 10,000,000, that is 1.0 degree.
                droneLng = ((data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24) / 10000000f;
                droneLat = ((data[4] & 0xFF) | (data[5] & 0xFF) << 8 | (data[6] & 0xFF) << 16 | (data[7] & 0xFF) << 24) / 10000000f;

                // The map, the bearing and the cached position update only when both coordinates
                // are non-zero.
                if (0.0 != droneLat && 0.0 != droneLng) {
                    //经度纬度
                    mapView.updateDronePosition(droneLng, droneLat, droneHeading);
                    if (angleView != null) {
                        angleView.updateBearing(droneLat, droneLng);
                    }
                    //缓存位置
                    PlanePositionStore.getInstance().saveLocation(droneLng, droneLat, (int) droneHeading);
                }
                break;
            }
            /*===================飞机角度===================*/
            case 4035:
                // Heading is big-endian, so bytes 0x01, 0x2C give 300.
                droneHeading = ((((data[0] & 0xFF) << 8) | (data[1] & 0xff)));
                if (angleView != null) {
                    angleView.setDroneAngle(droneHeading);
                }
                break;
            /*===================倾斜角度===================*/
            case 4036:
                // Tilt bytes are kept signed.
                pitchAngle = data[0];
                rollAngle = data[1];
                break;
            /*===================摇杆和飞行状态===================*/
            case 4037: {
                // The packet is parsed by DataUtils into FlyInfo; each axis value 1 or 2 selects a
                // direction below.
                FlyInfo flyInfo = DataUtils.convertGetFlyInfo(data);
                // All flags are cleared first, so a centred stick (axis 0) reads as no movement.
                flyUp = 0;
                flyDown = 0;
                moveLeft = 0;
                moveRight = 0;
                moveForward = 0;
                moveBack = 0;
                turnRight = 0;
                turnLeft = 0;
                if (flyInfo.getUD() == 1) {
                    flyUp = 1;
                } else if (flyInfo.getUD() == 2) {
                    flyDown = 1;
                }
                if (flyInfo.getLRS() == 1) {
                    moveLeft = 1;
                } else if (flyInfo.getLRS() == 2) {
                    moveRight = 1;
                }
                if (flyInfo.getFB() == 1) {
                    moveForward = 1;
                } else if (flyInfo.getFB() == 2) {
                    moveBack = 1;
                }
                if (flyInfo.getLR() == 1) {
                    turnRight = 1;
                } else if (flyInfo.getLR() == 2) {
                    turnLeft = 1;
                }

                if (flyInfo.getZoomInOut() == 1) {
                    // Zoom moves in 0.5 steps: zoom in only while below 5 and zoom out only while
                    // above 1. From 4.5, one zoom-in gives 5, and further presses are ignored.
                    if (ZoomManager.getInstance().getZoom() < 5) {
                        ZoomManager.getInstance().setZoom(ZoomManager.getInstance().getZoom() + 0.5f);
                        VrManager.applyPosition(PositionMode.CENTER_INVARIANT, ZoomManager.getInstance().getZoom());
                    }
                } else if (flyInfo.getZoomInOut() == 2) {
                    if (ZoomManager.getInstance().getZoom() > 1) {
                        ZoomManager.getInstance().setZoom(ZoomManager.getInstance().getZoom() - 0.5f);
                        VrManager.applyPosition(PositionMode.CENTER_INVARIANT, ZoomManager.getInstance().getZoom());
                    }
                }
                /*===================从地面到空中算是起飞===================*/
                if (!FlightActivity.flying && flyInfo.getPlacSt() > 1) {
                    // Takeoff is detected by comparing with the old flag before it is updated:
                    // recording starts, and the first known drone position becomes the map target
                    // if none is set.
                    LogUtils.log("----起飞------");
                    flightRecorder.start();
                    if (0.0 != droneLng && 0.0 != droneLat) {
                        // 地图已初始化 && 地图上还没有目标点
                        if (mapView != null && mapView.isInitialized() && !mapView.hasTargetPoint()) {
                            mapView.setTargetPoint(new LngLat(droneLng, droneLat));
                        }
                    }
                }
                /*===================从空中到地面算是降落===================*/
                else if (FlightActivity.flying && flyInfo.getPlacSt() <= 1) {
                    // Landing saves the flight record and runs stopFollowing, which also clears
                    // the target point.
                    LogUtils.log("----降落------");
                    flightRecorder.save();
                    stopFollowing();
                }
                //当 状态值大于1 才是凌空
                FlightActivity.flying = flyInfo.getPlacSt() > 1;
                //点圈飞行状态
                pointFlying = flyInfo.getPlacSt() == 4;
                // The map is told whether the drone is in point flight (status 4) on every packet.
                if (mapView != null) {
                    mapView.setPointFlying(pointFlying);
                }
                // Leaving status 4 clears the drawn route once, on the first packet after the
                // change.
                if (lastPlacSt == 4 && !pointFlying) {
                    if (mapView != null) {
                        mapView.resetFlyRoute();
                    }
                }
                // The hook runs after all state above is updated.
                onFlyInfo(flyInfo);
                //数据 和上一次不一样 打印log
                if (!flyInfo.toString().equals(lastStatusText)) {
                    // The status is logged only when its text differs from the previous packet.
                    FileLogger.log("摇杆等信息=" + flyInfo.toString());
                }
                lastStatusText = flyInfo.toString();
                lastPlacSt = flyInfo.getPlacSt();
                break;
            }
            /*===================等待弹窗===================*/
            case 4038:
                // Value 1 shows the wait dialog and asks for device info once after 1 s; the timer
                // cancels itself after that single run.
                if (data[0] == 1) {
                    if (waitDialog == null) {
                        waitDialog = new WaitDialog(getContext());
                    }
                    if (!waitDialog.isShowing()) {
                        waitDialog.show(anchorView);
                    }
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            DroneApp.requestInfo();
                            timer.cancel();
                        }
                    }, 1000);
                } else {
                    // Any other value updates an existing wait dialog, shows it and leaves 5034 to
                    // handleDefault 1 s later. If no dialog was ever created, nothing happens.
                    if (waitDialog != null) {
                        waitDialog.setMessage(StringRes.WAIT_MESSAGE);
                        if (!waitDialog.isShowing()) {
                            waitDialog.show(anchorView);
                        }
                        messageHandler.sendEmptyMessageDelayed(5034, 1000);
                    }
                }
                break;
            /*===================警告弹窗===================*/
            case 4039:
                if (flyLockView != null) {
                    throw null;
                }
                // State 0 opens the warning dialog. Other states only update a dialog already
                // showing, so a non-zero state before any 0 changes nothing.
                if (data[0] == 0) {
                    if (warningDialog == null) {
                        warningDialog = new WarningDialog(this);
                    }
                    if (!warningDialog.isShowing()) {
                        warningDialog.show();
                    }
                }
                if (warningDialog != null && warningDialog.isShowing()) {
                    warningDialog.setState(data[0]);
                }
                break;
            default:
                break;
        }
    }


    public Animation createBlinkAnimation() {
        // Fades from invisible to opaque over 1.5 s and restarts endlessly until the caller clears
        // it.
        AlphaAnimation blinkAnim = new AlphaAnimation(0.0f, 1.0f);
        blinkAnim.setDuration(1500); // 闪烁动画持续时间
        blinkAnim.setRepeatCount(Animation.INFINITE); // 持续闪烁
        blinkAnim.setRepeatMode(Animation.RESTART); // 每次从头播放
        return blinkAnim;
    }


    //视频帧回调
    @Override
    public void onFrameData(int width, int height, byte[] data) {
        // Frames are passed on first, then the UI work is posted to messageHandler, not done here.
        super.onFrameData(width, height, data);
        // The recording flag is refreshed on every frame, so the processor follows changes without
        // a separate call.
        if (frameProcessor != null) {
            frameProcessor.feedFrame(data, width, height);
            frameProcessor.setRecording(recording);
        }
        //处理追踪
        if (followController != null) {
            // Only a running tracker receives frames; it is null after stopFollowing.
            followController.setFrame(data, width, height);
        }

        // 重连后重新下发限高设置
        if (reconnecting) {
            // The first frame after a reconnect triggers a single resend of the limit settings.
            reconnecting = false;
            messageHandler.removeMessages(5037);
            messageHandler.sendEmptyMessage(5037);
        }
        //第一次拿到画面数据
        if (firstFrame) {
            // Only the first frame starts the background fade; the flag is never set back to true
            // here.
            firstFrame = false;
            messageHandler.sendEmptyMessage(2004);
        }

    }

    public void initListeners() {

        //框选跟随目标
        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void onFollowStart(int x, int y, int w, int h) {
                // The scale is computed once, from the overlay's size at the first follow start.
                // An overlay 1920x1080 gives 1280/1920 = 0.667 and 720/1080 = 0.667.
                if (scaleX == 0 || scaleY == 0) {
                    scaleX = 1280f / followView.getWidth();
                    scaleY = 720f / followView.getHeight();
                }

                // The compound assignment truncates to int. A drag starting at x 961 in view
                // pixels becomes 640 in frame pixels.
                x *= scaleX;
                y *= scaleY;
                w *= scaleX;
                h *= scaleY;
                LogUtils.logRect("开始跟随", x, y, w, h);
                int[] params = new int[4];
                params[0] = x;
                params[1] = y;
                params[2] = w;
                params[3] = h;
                // Steering is enabled even when no tracker exists yet; the box is sent only when
                // one does.
                followingTarget = true;
                if (followController != null) {
                    followController.setParameters(params);
                }
            }

            @Override
            public void onFollowStop() {
                // Stopping the follow goes through the same path as losing the target.
                messageHandler.sendEmptyMessage(180600);
            }
        });
        followView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch-down marks the tracker's data as not ready while a new box is drawn.
                // Returning false leaves the touch to the overlay itself.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (followController != null) {
                        followController.setDataReady(false);
                    }

                }
                return false;
            }
        });
        musicPlayer.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the player restores the anchor view and shows the map only when the
                // angle view is not on screen.
                musicPlayer.setVisibility(View.GONE);
                anchorView.setVisibility(View.VISIBLE);
                contentContainer.removeView(musicPlayer);
                if (!ViewUtils.isShown(angleView)) {
                    mapView.setVisibility(View.VISIBLE);
                }
                mapView.onResumeMap();
            }
        });


        //实现 罗盘旋转的效果
        SensorHeading.getInstance().addListener(new SensorHeading.HeadingListener() {
            @Override
            public void onHeadingChanged(float heading) {
                // The map and compass are offset by 90 degrees and wrapped, so a heading of 300
                // becomes 390 % 360 = 30.
                float degree = (heading + 90) % 360;
                if (angleView != null) {
                    angleView.setOrientation((int) degree);
                }
                if (mapView != null) {
                    mapView.setOrientation((int) degree);
                }
            }
        });
        PhotoCapture.getInstance().setListener(new BitmapLoadListener() {
            //拍照动画
            @Override
            public void onBitmapLoaded(Bitmap decodedBitmap) {
                LogUtils.log("---onStartAnim--");
                // A decoded thumbnail resets the counter, disables cancel, shows the image and
                // starts the 5035 loop that fills the bar over about 6 s.
                loadProgress = 0;
                ViewUtils.setEnabled(cancelButton, false);
                progressAnimView.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressAnimView.setProgress(0);
                progressAnimView.setImageBitmap(decodedBitmap);
                progressText.setText(StringRes.PROGRESS_TEXT);
                // 启动进度更新
                messageHandler.sendEmptyMessage(5035);
            }

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onComplete() {

            }
        });
        ZoomManager.getInstance().setOnZoomChangeListener(zoom -> {
            // Every zoom change re-centres the view at the new scale.
            VrManager.applyPosition(PositionMode.CENTER_INVARIANT, zoom);
        });

        FilterPanel.getInstance().setOnFilterSelectedListener(filterType -> {
            // A filter chosen in the panel goes through applyFilter, which reapplies the zoom
            // afterwards.
            applyFilter(filterType);
        });

    }

    /**
     * Hook for message codes not handled above, and for the steps that call it directly (5012,
     * 180502); it does nothing here.
     */
    public void handleDefault(Message message) {
    }

}
