/*
 * Start screen that shows the app and device versions, keeps DroneApp.connectionState up to date,
 * and opens the control or video-editor screen once the needed runtime permissions are granted.
 * onCreate posts message 2017 after 500 ms. Each time the message is handled it rewrites the
 * version text. Once AppContext reports ready, it sends up to three heartbeats while the hardware
 * tag is invalid, requests status up to three times and sets the connection state. The message
 * re-posts itself every second until onDestroy removes it. A button click asks for permissions
 * through RxPermissions, and its single result either opens the next screen or shows a permission
 * error.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.drone.DroneApp;

import com.maginon.maginonairgps.R;
import com.sj.baselibrary.model.ProtocolEnum;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.videoeditor.SelectActivity;

import com.core.app.base.AppContext;
import com.core.app.base.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    TextView versionTv;


    ConstraintLayout contentLayout;
    /**
     * Counts heartbeats sent while the hardware tag is invalid; once it reaches 3, the tag is
     * shown as it is if not empty. It is only ever incremented.
     */
    private int retryCount = 0;
    /**
     * Counts status requests; limits them to the first three ready ticks for the activity's
     * lifetime.
     */
    private int pollCount = 0;
    // refreshes the version text and connection state once per second
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2017) {
                // setText replaces the previous tick's text, so the appends below don't pile up
                // from second to second.
                versionTv.setText(String.format("AppVer:%s", "1.1.0"));
                if (AppContext.isReady()) {
                    // While the tag is invalid and fewer than 3 heartbeats were sent, this sends
                    // another and skips showing the tag. On the fourth ready tick, with retryCount
                    // at 3, it falls through to the else branch.
                    if (ByteUtils.isInvalidString(DroneApp.hardwareTag) && retryCount < 3) {
                        retryCount++;
                        DroneApp.sendHeartbeat();
                    } else {
                        if (!TextUtils.isEmpty(DroneApp.hardwareTag)) {
                            versionTv.append("_" + DroneApp.hardwareTag);
                        }
                    }
                    // The firmware version is appended on every ready tick, whether or not the tag
                    // was shown.
                    versionTv.append("\nFirmwareVer:" + PlayInfo.firmwareVer);
                    // The HACK_FLY protocol is checked before the remote link: it gives 3, a
                    // linked remote gives 2, and anything else gives 0.
                    if (DroneApp.protocol == ProtocolEnum.HACK_FLY) {
                        DroneApp.connectionState = 3;
                    } else if (DroneApp.isRemoteLinked()) {
                        DroneApp.connectionState = 2;
                    } else {
                        DroneApp.connectionState = 0;
                    }
                    // Status is requested only on the first three ready ticks.
                    if (pollCount < 3) {
                        pollCount++;
                        DroneApp.requestStatus();
                    }
                }
                // Re-arms on every 2017 message, ready or not, so polling continues until
                // onDestroy removes the pending message.
                handler.sendEmptyMessageDelayed(2017, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_welcome);
        versionTv = findViewById(R.id.version_tv);
        contentLayout = findViewById(R.id.content_layout);

        findViewById(R.id.control_btn).setOnClickListener(this);
        findViewById(R.id.video_editor_btn).setOnClickListener(this);

        contentLayout.setOnLongClickListener(v -> openLogList(v));

        // The first tick comes after 500 ms; the handler spaces later ticks 1000 ms apart.
        handler.sendEmptyMessageDelayed(2017, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending message ends the self-re-posting loop, so the handler stops
        // touching this activity's views once it is destroyed.
        handler.removeMessages(2017);
    }

    /**
     * Returning false reports the long click as not consumed, after the log list screen has been
     * opened.
     */
    private boolean openLogList(View v) {
        openActivity(LogListActivity.class);
        return false;
    }


    @Override
    public void onClick(View v) {
        // Stays null for any other view id, so no permission request is made.
        Observable<Boolean> observable = null;
        Consumer<Boolean> consumer = null;
        Consumer<Throwable> throwableConsumer = null;
        int i = v.getId();
        if (i == R.id.control_btn) {

                // RxPermissions emits one Boolean that is true only when every listed permission
                // is granted. It is observed on the main thread so the handlers can show toasts
                // and start activities.
                observable = new RxPermissions(this)
                        .request(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        ).observeOn(AndroidSchedulers.mainThread());
                consumer = this::onControlPermission;
                throwableConsumer = this::onControlPermissionError;


        } else if (i == R.id.video_editor_btn) {
                observable = new RxPermissions(this)
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .observeOn(AndroidSchedulers.mainThread());
                consumer = this::onVideoEditPermission;
                throwableConsumer = this::onVideoEditPermissionError;

        }

        if (observable != null) {
            // Subscribing is what triggers the permission request; the error consumer covers a
            // failed request.
            observable.subscribe(consumer, throwableConsumer);
        }
    }

    private void onVideoEditPermission(Boolean granted){
        LogUtils.debug(granted);
        if(granted){
            // Services are initialised before the editor opens, the same as on the control path.
            MyApplication.getInstance().initServices();
            startActivity(SelectActivity.createIntent(this.getContext(),AppContext.storagePath));
        }else {
            Toast.makeText(this.getContext(),getString(R.string.error_permissions ),Toast.LENGTH_LONG ).show();
        }
    }

    private void onVideoEditPermissionError(Throwable e){
        LogUtils.error(e);
        Toast.makeText(this.getContext(),getString(R.string.error_permissions ),Toast.LENGTH_LONG ).show();
    }

    private void onControlPermission(Boolean granted) {
        LogUtils.debug(granted);
        if (granted) {
            MyApplication.getInstance().initServices();
            openActivity(ControlFActivity.class);
        } else {
            showToast(R.string.error_permissions);
        }
    }

    private void onControlPermissionError(Throwable e) {
        LogUtils.error(e);
        showToast(R.string.error_permissions);
    }


}
