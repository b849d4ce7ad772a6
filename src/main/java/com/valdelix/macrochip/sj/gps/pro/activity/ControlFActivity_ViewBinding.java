/*
 * Wires ControlFActivity's flight-screen widgets to views in a source layout, and routes fourteen
 * clickable views to the activity's single onClick(View) method. The constructor finds each view
 * by ID. For clickable ones it also keeps the View in a private field of this class and installs a
 * DebouncingOnClickListener that forwards the clicked view to target.onClick. unbind later uses
 * those fourteen stored views to detach the listeners, so the fields and the array in unbind must
 * list the same views.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.maginon.maginonairgps.R;
import com.sj.baselibrary.view.VerticalSeekBar;
import com.sj.baselibrary.view.VoltageSeekBar;
import com.valdelix.baselibrary.widgets.CustomButton;

public class ControlFActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private ControlFActivity target;

  /**
   * Each of these fields holds one view that received a click listener, kept only so unbind can
   * remove that listener; the activity does not see them.
   */
  private View cameraSwitchView;
  private View albumView;
  private View audioView;
  private View backView;
  private View moreView;
  private View goHomeView;
  private View functionView;
  private View windowsView;
  private View showAngleView;
  private View shutView;
  private View toFlyView;
  private View sdStreamTvView;
  private View ptzUpView;
  private View ptzDownView;

  public ControlFActivity_ViewBinding(final ControlFActivity target, View source) {
    this.target = target;

    // Reused for every clickable view. It holds the raw View from findRequiredView until castView
    // checks its type, and that same instance is then stored in both the activity field and this
    // class's field.
    View view;
    // findRequiredView throws if source has no view with this ID, and the description string names
    // the expected field and method so the error message points at what was missing.
    view = Utils.findRequiredView(source, R.id.camera_switch_btn, "field 'cameraSwitchBtn' and method 'onClick'");
    target.cameraSwitchBtn = Utils.castView(view, R.id.camera_switch_btn, "field 'cameraSwitchBtn'", CustomButton.class);
    cameraSwitchView = view;
    // Every listener calls the same target.onClick with the clicked view, so the activity must
    // tell buttons apart by the view's ID. The debouncing base class suppresses rapid repeat
    // clicks before they reach the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.album_btn, "field 'albumBtn' and method 'onClick'");
    target.albumBtn = Utils.castView(view, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
    albumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_btn, "field 'audioBtn' and method 'onClick'");
    target.audioBtn = Utils.castView(view, R.id.audio_btn, "field 'audioBtn'", CustomButton.class);
    audioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Display-only views such as these indicators and text fields are looked up and type-checked
    // in one step with findRequiredViewAsType, and they get no listener.
    target.remoteControlVIv = Utils.findRequiredViewAsType(source, R.id.remote_control_iv, "field 'remoteControlVIv'", ImageView.class);
    target.remoteControlTv = Utils.findRequiredViewAsType(source, R.id.remote_control_tv, "field 'remoteControlTv'", TextView.class);
    target.gpsStatusIv = Utils.findRequiredViewAsType(source, R.id.gps_status_iv, "field 'gpsStatusIv'", ImageView.class);
    target.planeVoltageIv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_iv, "field 'planeVoltageIv'", ImageView.class);
    target.planeVoltageTv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_tv, "field 'planeVoltageTv'", TextView.class);
    target.planeAlertTv = Utils.findRequiredViewAsType(source, R.id.plane_alert_tv, "field 'planeAlertTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'onClick'");
    target.more = Utils.castView(view, R.id.more, "field 'more'", ImageView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.go_home_btn, "field 'goHomeBtn' and method 'onClick'");
    target.goHomeBtn = Utils.castView(view, R.id.go_home_btn, "field 'goHomeBtn'", CustomButton.class);
    goHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.function_btn, "field 'functionBtn' and method 'onClick'");
    target.functionBtn = Utils.castView(view, R.id.function_btn, "field 'functionBtn'", CustomButton.class);
    functionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.leftLayout = Utils.findRequiredViewAsType(source, R.id.left_layout, "field 'leftLayout'", LinearLayout.class);
    target.heightTv = Utils.findRequiredViewAsType(source, R.id.height_tv, "field 'heightTv'", TextView.class);
    target.distanceTv = Utils.findRequiredViewAsType(source, R.id.distance_tv, "field 'distanceTv'", TextView.class);
    target.horizontalSpeedTv = Utils.findRequiredViewAsType(source, R.id.horizontal_speed_tv, "field 'horizontalSpeedTv'", TextView.class);
    target.verticalSpeedTv = Utils.findRequiredViewAsType(source, R.id.vertical_speed_tv, "field 'verticalSpeedTv'", TextView.class);
    target.videoTimeChronometer = Utils.findRequiredViewAsType(source, R.id.video_time_chronometer, "field 'videoTimeChronometer'", Chronometer.class);
    view = Utils.findRequiredView(source, R.id.windows_btn, "field 'windowsBtn' and method 'onClick'");
    target.windowsBtn = Utils.castView(view, R.id.windows_btn, "field 'windowsBtn'", ImageButton.class);
    windowsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.sdStreamLayout = Utils.findRequiredViewAsType(source, R.id.sd_stream_layout, "field 'sdStreamLayout'", LinearLayout.class);
    target.voltageSeekBar = Utils.findRequiredViewAsType(source, R.id.voltage_seek_bar, "field 'voltageSeekBar'", VoltageSeekBar.class);
    // ptzBtn is bound as a field only; unlike the other CustomButtons in this constructor, no
    // click listener is installed on it here.
    target.ptzBtn = Utils.findRequiredViewAsType(source, R.id.ptz_btn, "field 'ptzBtn'", CustomButton.class);
    view = Utils.findRequiredView(source, R.id.show_angle_btn, "field 'showAngleBtn' and method 'onClick'");
    target.showAngleBtn = Utils.castView(view, R.id.show_angle_btn, "field 'showAngleBtn'", ImageButton.class);
    showAngleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.distanceUnitTv = Utils.findRequiredViewAsType(source, R.id.distance_unit_tv, "field 'distanceUnitTv'", TextView.class);
    target.heightUnitTv = Utils.findRequiredViewAsType(source, R.id.height_unit_tv, "field 'heightUnitTv'", TextView.class);
    target.horizontalSpeedUnitTv = Utils.findRequiredViewAsType(source, R.id.horizontal_speed_unit_tv, "field 'horizontalSpeedUnitTv'", TextView.class);
    target.verticalSpeedUnitTv = Utils.findRequiredViewAsType(source, R.id.vertical_speed_unit_tv, "field 'verticalSpeedUnitTv'", TextView.class);
    target.ptzSeekBar = Utils.findRequiredViewAsType(source, R.id.ptz_seek_bar, "field 'ptzSeekBar'", VerticalSeekBar.class);
    target.ptzLayout = Utils.findRequiredViewAsType(source, R.id.ptz_layout, "field 'ptzLayout'", LinearLayout.class);
    target.gpsNumberTv = Utils.findRequiredViewAsType(source, R.id.gps_number_tv, "field 'gpsNumberTv'", TextView.class);
    target.remoteSignalIv = Utils.findRequiredViewAsType(source, R.id.remote_signal_iv, "field 'remoteSignalIv'", ImageView.class);
    // From here on the views are bound for clicks only. No activity field is assigned, so the
    // activity can reach them only through the View passed to onClick.
    view = Utils.findRequiredView(source, R.id.shut_btn, "method 'onClick'");
    shutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_fly_btn, "method 'onClick'");
    toFlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sd_stream_tv, "method 'onClick'");
    sdStreamTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ptz_up_btn, "method 'onClick'");
    ptzUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ptz_down_btn, "method 'onClick'");
    ptzDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target was already nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
    // The listeners capture the final target passed to the constructor, so they would keep calling
    // into the activity after target is nulled here. Detaching them from each stored view is what
    // stops that. None of these views can be null, since findRequiredView throws on a missing
    // view. The activity's own view fields stay assigned.
    for (View view : new View[] {cameraSwitchView, albumView, audioView, backView, moreView, goHomeView, functionView,
        windowsView, showAngleView, shutView, toFlyView, sdStreamTvView, ptzUpView, ptzDownView}) {
      view.setOnClickListener(null);
    }
  }
}
