/*
 * Replays one recorded flight log on screen: the log arrives as an intent extra, its per-record
 * list drives a seek bar, a map route and marker, telemetry text and stick-input icons, and a
 * Handler steps through the records on a timer. currentIndex, playbackSpeed and unitMode are
 * shared between the Handler, the seek bar listener and showFlyDetail. During playback the Handler
 * only moves the seek bar, and the seek bar's change listener updates currentIndex and redraws the
 * record. onCreate must set flyInfo and flyDetails before initViews, and initViews must find the
 * views before bindListeners attaches to them. The log can also be shared as a JSON text file.
 */
package com.sj.baselibrary.flightRecord.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import app.res.DrawableIds;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.drone.util.FileUtils;
import app.drone.util.FlyPreferences;
import app.drone.util.SensorHeading;
import app.drone.util.UnitConverter;
import com.core.app.base.BaseActivity;

import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.view.Custom2MapView;
import com.google.gson.Gson;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.utils.VsFileProvider;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailActivity extends BaseActivity implements SensorHeading.HeadingListener{

    /**
     * The whole log from the intent; its getData() list becomes flyDetails, and the whole object
     * is serialized when the log is shared.
     */
    private FlyInfoBean flyInfo;

    /**
     * Index into flyDetails of the record on screen. The seek bar listener sets it and the
     * playback tick advances it, so it stays within 0..size-1.
     */
    private int currentIndex = 0;

    private List<FlyDetailInfoBean> flyDetails;

    /**
     * Divides the 1000 ms tick delay: 1 gives 1000 ms per record, 8 gives 125 ms. A change takes
     * effect on the next scheduled tick.
     */
    private int playbackSpeed = 1;

    /**
     * Read once from FlyPreferences in initViews, so a unit change made while this screen is open
     * is not reflected here.
     */
    private int unitMode;

    // Message 0 advances playback by one record, message 2 draws the whole route
    @SuppressLint("HandlerLeak")
    private Handler playbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Setting the progress fires onProgressChanged, which copies it into
                    // currentIndex and calls showFlyDetail, so the record is drawn through the
                    // seek bar listener and not here.
                    progressBar.setProgress(currentIndex);
                    // With 5 records, ticks show indices 0 to 4. At index 4 the test 4 < 4 fails,
                    // so playback stops instead of scheduling another tick.
                    if (currentIndex < flyDetails.size() - 1) {
                        currentIndex++;
                        sendEmptyMessageDelayed(0, 1000 / playbackSpeed);
                    } else {
                        // Resetting to 0 also rewinds currentIndex through the seek bar listener,
                        // so the next press of play starts from the first record.
                        progressBar.setProgress(0);
                        playButton.setImageResource(DrawableRes.ic_play);
                        // Keeps the Boolean tag, which the play button reads as "playing", in step
                        // with the icon once playback ends by itself.
                        playButton.setTag(false);
                    }
                    break;
                case 2:
                    List<LngLat> lngLats = new ArrayList<>();
                    for (FlyDetailInfoBean flyDetail : flyDetails) {
                        // A record whose latitude or longitude is exactly 0 is taken as having no
                        // position and is left out of the route.
                        if (flyDetail.getLat() != 0 && flyDetail.getLon() != 0) {
                            // LngLat takes longitude first, then latitude.
                            lngLats.add(new LngLat(flyDetail.getLon(), flyDetail.getLat()));
                        }
                    }
                    mapView.drawRoute(lngLats);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onHeadingChanged(float azimuth) {
        // For example, azimuth 0 gives 270 and azimuth 270 gives 0. Azimuth above 270 gives a
        // negative value, such as 300 giving -30, and the int cast truncates any fraction.
        float rotation = 360.0F - (azimuth + 90.0F);
        if (mapView != null) {
            mapView.setOrientation((int) rotation);
        }
    }

    CustomButton backButton;

    TextView maxDistanceView;

    TextView durationView;

    TextView heightView;

    TextView distanceView;

    TextView speedView;

    TextView verticalSpeedView;

    Custom2MapView mapView;

    CustomButton playButton;

    SeekBar progressBar;

    ImageView upIcon;

    ImageView downIcon;

    ImageView leftRotateIcon;

    ImageView rightRotateIcon;

    RelativeLayout topPanel;

    ImageView frontIcon;

    ImageView backIcon;

    ImageView leftIcon;

    ImageView rightIcon;

    RelativeLayout bottomPanel;

    CustomButton toggleButton;

    CustomButton speedModeButton;

    RelativeLayout sidePanel;

    CustomButton sidePanelButton;

    CustomButton shareButton;

    /**
     * Dereferences the view fields, so it must run after initViews has looked them up.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for the Handler's programmatic setProgress calls alike.
                // It is the single place where the shown record changes.
                currentIndex = progress;
                showFlyDetail(currentIndex);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar cancels the pending tick and shows the play icon. Playback does
                // not resume on release; the user must press play again.
                playbackHandler.removeMessages(0);
                playButton.setImageResource(DrawableRes.ic_play);
                playButton.setTag(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the current playing state as a Boolean and is first set to false
                // in initViews. Clicking flips it.
                boolean state = !(Boolean) playButton.getTag();
                if (state) {
                    playButton.setImageResource(DrawableRes.ic_pause);
                    // Posts a tick at once, so playback continues from currentIndex, including a
                    // position chosen with the seek bar.
                    playbackHandler.sendEmptyMessage(0);
                } else {
                    playButton.setImageResource(DrawableRes.ic_play);
                    // Removing the queued tick pauses playback while keeping currentIndex.
                    playbackHandler.removeMessages(0);
                }
                playButton.setTag(state);
            }
        });
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only topPanel's visibility is tested, and both panels are then shown or hidden
                // together.
                if (ViewUtils.isVisible(topPanel)) {
                    ViewUtils.hide(new View[]{topPanel, bottomPanel});
                } else {
                    ViewUtils.show(new View[]{topPanel, bottomPanel});
                }
            }
        });
        // Cycles the playback speed 1x -> 2x -> 4x -> 8x -> 1x
        speedModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 1, 2 or 4 falls through to the reset to 1x.
                if (playbackSpeed == 1) {
                    playbackSpeed = 2;
                    speedModeButton.setImageResource(DrawableRes.ic_speed_2x);
                } else if (playbackSpeed == 2) {
                    playbackSpeed = 4;
                    speedModeButton.setImageResource(DrawableRes.ic_speed_4x);
                } else if (playbackSpeed == 4) {
                    playbackSpeed = 8;
                    speedModeButton.setImageResource(DrawableRes.ic_speed_8x);
                } else {
                    playbackSpeed = 1;
                    speedModeButton.setImageResource(DrawableRes.ic_speed_1x);
                }
            }
        });
        sidePanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isVisible(sidePanel)) {
                    sidePanel.setVisibility(View.GONE);
                    sidePanelButton.setImageResource(DrawableRes.ic_panel_closed);
                } else {
                    sidePanel.setVisibility(View.VISIBLE);
                    sidePanelButton.setImageResource(DrawableRes.ic_panel_open);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext()).setMessage(StringRes.share_record_prompt).setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(StringRes.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Serializes the full flyInfo, including every detail record, with Gson.
                        String json = new Gson().toJson(flyInfo);
                        try {
                            // Named by the log date plus ".txt" in the external cache directory,
                            // so sharing the same log again overwrites the earlier file.
                            File file = new File(getExternalCacheDir(), flyInfo.getLogDate() + ".txt");
                            FileUtils.writeFile(json, file);
                            shareFile(file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Precondition: currentIndex lies within flyDetails. Both callers keep it within 0..size-1
     * through the seek bar maximum.
     */
    private void showFlyDetail(int currentIndex) {
        FlyDetailInfoBean currentFly = flyDetails.get(currentIndex);
        // Unit mode 5 shows imperial units, 15 shows km/h for horizontal speed
        switch (unitMode) {
            case 5:
                heightView.setText(UnitConverter.formatWithFloat("%s ft", UnitConverter.toFeet(currentFly.getH())));
                distanceView.setText(UnitConverter.formatWithFloat("%s ft", UnitConverter.toFeet(currentFly.getD())));
                speedView.setText(UnitConverter.formatWithFloat("%s ft/s", UnitConverter.toFeet(currentFly.getHs())));
                verticalSpeedView.setText(UnitConverter.formatWithFloat("%s ft/s", UnitConverter.toFeet(currentFly.getVs())));
                break;
            case 15:
                heightView.setText(UnitConverter.formatWithFloat("%s m", currentFly.getH()));
                distanceView.setText(UnitConverter.formatWithFloat("%s m", currentFly.getD()));
                speedView.setText(UnitConverter.formatWithFloat("%s km/h", UnitConverter.toKilometersPerHour(currentFly.getHs())));
                verticalSpeedView.setText(UnitConverter.formatWithFloat("%s m/s", currentFly.getVs()));
                break;
            default:
                heightView.setText(UnitConverter.formatWithFloat("%s m", currentFly.getH()));
                distanceView.setText(UnitConverter.formatWithFloat("%s m", currentFly.getD()));
                speedView.setText(UnitConverter.formatWithFloat("%s m/s", currentFly.getHs()));
                verticalSpeedView.setText(UnitConverter.formatWithFloat("%s m/s", currentFly.getVs()));
                break;
        }
        // A flag counts as active only when it equals exactly 1. Any other value shows the off
        // icon.
        if (currentFly.getUp() == 1) {
            upIcon.setImageResource(DrawableRes.ic_up_on);
        } else {
            upIcon.setImageResource(DrawableRes.ic_up_off);
        }
        if (currentFly.getDown() == 1) {
            downIcon.setImageResource(DrawableRes.ic_down_on);
        } else {
            downIcon.setImageResource(DrawableRes.ic_down_off);
        }
        if (currentFly.getLefrRotate() == 1) {
            leftRotateIcon.setImageResource(DrawableRes.ic_left_on);
        } else {
            leftRotateIcon.setImageResource(DrawableRes.ic_left_off);
        }
        if (currentFly.getRightRotate() == 1) {
            rightRotateIcon.setImageResource(DrawableRes.ic_right_on);
        } else {
            rightRotateIcon.setImageResource(DrawableRes.ic_right_off);
        }
        // The front, back, left and right indicators reuse the up, down and rotate drawables.
        if (currentFly.getFont() == 1) {
            frontIcon.setImageResource(DrawableRes.ic_up_on);
        } else {
            frontIcon.setImageResource(DrawableRes.ic_up_off);
        }
        if (currentFly.getBack() == 1) {
            backIcon.setImageResource(DrawableRes.ic_down_on);
        } else {
            backIcon.setImageResource(DrawableRes.ic_down_off);
        }
        if (currentFly.getLeft() == 1) {
            leftIcon.setImageResource(DrawableRes.ic_left_on);
        } else {
            leftIcon.setImageResource(DrawableRes.ic_left_off);
        }
        if (currentFly.getRight() == 1) {
            rightIcon.setImageResource(DrawableRes.ic_right_on);
        } else {
            rightIcon.setImageResource(DrawableRes.ic_right_off);
        }
        // Uses the same no-position rule as the route, so a record with a zero coordinate leaves
        // the marker where it was.
        if (!(currentFly.getLat() == 0.0d || currentFly.getLon() == 0.0d)) {
            mapView.updateLocationHeading(currentFly.getLon(), currentFly.getLat(), currentFly.getAngle());
        }
    }

    /**
     * Reads flyInfo and flyDetails, so onCreate must assign both before calling this.
     */
    public void initViews() {
        backButton = findViewById(DrawableIds.btn_back);
        maxDistanceView = findViewById(DrawableIds.tv_max_distance);
        durationView = findViewById(DrawableIds.tv_duration);
        heightView = findViewById(DrawableIds.tv_height);
        distanceView = findViewById(DrawableIds.tv_distance);
        speedView = findViewById(DrawableIds.tv_speed);
        verticalSpeedView = findViewById(DrawableIds.tv_vertical_speed);
        mapView = findViewById(DrawableIds.map_view);
        playButton = findViewById(DrawableIds.btn_play);
        progressBar = findViewById(DrawableIds.seek_bar);
        upIcon = findViewById(DrawableIds.iv_up);
        downIcon = findViewById(DrawableIds.iv_down);
        leftRotateIcon = findViewById(DrawableIds.iv_left_rotate);
        rightRotateIcon = findViewById(DrawableIds.iv_right_rotate);
        topPanel = findViewById(DrawableIds.layout_top);
        frontIcon = findViewById(DrawableIds.iv_front);
        backIcon = findViewById(DrawableIds.iv_back);
        leftIcon = findViewById(DrawableIds.iv_left);
        rightIcon = findViewById(DrawableIds.iv_right);
        bottomPanel = findViewById(DrawableIds.layout_bottom);
        toggleButton = findViewById(DrawableIds.btn_toggle);
        speedModeButton = findViewById(DrawableIds.btn_speed_mode);
        sidePanel = findViewById(DrawableIds.layout_side);
        sidePanelButton = findViewById(DrawableIds.btn_side_panel);
        shareButton = findViewById(DrawableIds.btn_share);
        // The map is initialized here, and the route is drawn later by the delayed message 2.
        mapView.initMap(this);
        // Divides the stored duration by 60 for display in minutes. For example, 150 shows as
        // "2.50 min".
        double flightDuration = flyInfo.getFlightDuration() / 60.0;
        durationView.setText(String.format(Locale.getDefault(), "%.2f min", flightDuration));
        unitMode = FlyPreferences.getInstance().getUnit();
        switch (unitMode) {
            case 5:
                maxDistanceView.setText(UnitConverter.formatWithFloat("%s ft", UnitConverter.toFeet(flyInfo.getMaxDistance())));
                // Zero placeholders stay on screen until the first record is drawn through the
                // seek bar listener.
                heightView.setText(UnitConverter.formatWithFloat("%s ft", 0.0F));
                distanceView.setText(UnitConverter.formatWithFloat("%s ft", 0.0F));
                speedView.setText(UnitConverter.formatWithFloat("%s ft/s", 0.0F));
                verticalSpeedView.setText(UnitConverter.formatWithFloat("%s ft/s", 0.0F));
                break;
            case 15:
                maxDistanceView.setText(UnitConverter.formatWithFloat("%s m", flyInfo.getMaxDistance()));
                heightView.setText(UnitConverter.formatWithFloat("%s m", 0.0F));
                distanceView.setText(UnitConverter.formatWithFloat("%s m", 0.0F));
                speedView.setText(UnitConverter.formatWithFloat("%s km/h", 0.0F));
                verticalSpeedView.setText(UnitConverter.formatWithFloat("%s m/s", 0.0F));
                break;
            default:
                maxDistanceView.setText(UnitConverter.formatWithFloat("%s m", flyInfo.getMaxDistance()));
                heightView.setText(UnitConverter.formatWithFloat("%s m", 0.0F));
                distanceView.setText(UnitConverter.formatWithFloat("%s m", 0.0F));
                speedView.setText(UnitConverter.formatWithFloat("%s m/s", 0.0F));
                verticalSpeedView.setText(UnitConverter.formatWithFloat("%s m/s", 0.0F));
                break;
        }
        // A maximum of size-1 maps each progress value one-to-one to a list index. For example,
        // 120 records give progress 0..119.
        progressBar.setMax(flyDetails.size() - 1);
        // Must be set before the play button can be clicked, because its listener unboxes this
        // tag.
        playButton.setTag(false);
        // Draws the full route 1500 ms after initMap instead of immediately. onDestroy cancels
        // this message if the screen closes first.
        playbackHandler.sendEmptyMessageDelayed(2, 1500);
    }

    public void shareFile(File file) {
        // The content URI authority is the app's package name with the ".fileprovider" suffix.
        Uri uri = VsFileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("text/plain");
        // Lets the app chosen in the chooser read the content URI without holding storage access
        // itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "share"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(LayoutRes.activity_detail);
        ButterKnife.bind(this);
        // Expects the "FLY_INFO" extra to be a Serializable FlyInfoBean.
        flyInfo = (FlyInfoBean) getIntent().getSerializableExtra("FLY_INFO");
        flyDetails = flyInfo.getData();
        initViews();
        bindListeners();
        // The seek bar maximum was already set in initViews.
        progressBar.setProgress(0);
        // Registered here and removed in onDestroy, so heading updates rotate the map only while
        // this activity exists.
        SensorHeading.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued playback ticks and the pending route drawing must not run on the destroyed views.
        playbackHandler.removeCallbacksAndMessages(null);
        // Forwards the destroy lifecycle event to the map view, as onPause and onResume do for
        // their events.
        mapView.onDestroy();
        SensorHeading.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
