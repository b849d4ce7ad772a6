/*
 * Connects a FunctionPopupWindow to its inflated layout. For each of the ten buttons it looks up
 * the view by id, casts it into the matching TextView field of the window, and attaches a
 * debouncing click listener that calls the window's onClick. The raw views are also kept here, so
 * unbind can detach the listeners after the window's fields are cleared. ButterKnife.bind in the
 * window's constructor creates an instance, and unbind may be called once.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.maginon.maginonairgps.R;

public class FunctionPopupWindow_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value is how a second unbind is detected.
   */
  private FunctionPopupWindow target;

  /**
   * Kept apart from the target's fields so the listeners can still be removed after those fields
   * are nulled.
   */
  private View trackView;
  private View flyLineView;
  private View musicView;
  private View vrView;
  private View followView;
  private View filterView;
  private View zoomView;
  private View ptzAngleView;
  private View gesturePhotoView;
  private View gestureVideoView;

  public FunctionPopupWindow_ViewBinding(final FunctionPopupWindow target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id; the quoted text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.track_btn, "field 'trackBtn' and method 'onClick'");
    // castView throws with an error naming the field if the view is not a TextView.
    target.trackBtn = Utils.castView(view, R.id.track_btn, "field 'trackBtn'", TextView.class);
    trackView = view;
    // DebouncingOnClickListener drops a rapid repeat click, and doClick runs for each click it
    // accepts. All ten buttons share the window's single onClick, which tells them apart by view
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The same four steps repeat for each remaining button: look up the view, cast it into the
    // field, remember it, attach the listener.
    view = Utils.findRequiredView(source, R.id.fly_line_btn, "field 'flyLineBtn' and method 'onClick'");
    target.flyLineBtn = Utils.castView(view, R.id.fly_line_btn, "field 'flyLineBtn'", TextView.class);
    flyLineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_btn, "field 'musicBtn' and method 'onClick'");
    target.musicBtn = Utils.castView(view, R.id.music_btn, "field 'musicBtn'", TextView.class);
    musicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vr_btn, "field 'vrBtn' and method 'onClick'");
    target.vrBtn = Utils.castView(view, R.id.vr_btn, "field 'vrBtn'", TextView.class);
    vrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_btn, "field 'followBtn' and method 'onClick'");
    target.followBtn = Utils.castView(view, R.id.follow_btn, "field 'followBtn'", TextView.class);
    followView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_btn, "field 'filterBtn' and method 'onClick'");
    target.filterBtn = Utils.castView(view, R.id.filter_btn, "field 'filterBtn'", TextView.class);
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zoom_btn, "field 'zoomBtn' and method 'onClick'");
    target.zoomBtn = Utils.castView(view, R.id.zoom_btn, "field 'zoomBtn'", TextView.class);
    zoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ptz_angle_btn, "field 'ptzAngleBtn' and method 'onClick'");
    target.ptzAngleBtn = Utils.castView(view, R.id.ptz_angle_btn, "field 'ptzAngleBtn'", TextView.class);
    ptzAngleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.gesture_photo_btn, "field 'gesturePhotoBtn' and method 'onClick'");
    target.gesturePhotoBtn = Utils.castView(view, R.id.gesture_photo_btn, "field 'gesturePhotoBtn'", TextView.class);
    gesturePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.gesture_video_btn, "field 'gestureVideoBtn' and method 'onClick'");
    target.gestureVideoBtn = Utils.castView(view, R.id.gesture_video_btn, "field 'gestureVideoBtn'", TextView.class);
    gestureVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is cleared, so the statements below can still reach the
    // window.
    FunctionPopupWindow target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // After this point, reading a button field through the window gives null.
    target.trackBtn = null;
    target.flyLineBtn = null;
    target.musicBtn = null;
    target.vrBtn = null;
    target.followBtn = null;
    target.filterBtn = null;
    target.zoomBtn = null;
    target.ptzAngleBtn = null;
    target.gesturePhotoBtn = null;
    target.gestureVideoBtn = null;

    // Removing the listener drops the view's reference to the anonymous listener, which holds the
    // window.
    trackView.setOnClickListener(null);
    trackView = null;
    flyLineView.setOnClickListener(null);
    flyLineView = null;
    musicView.setOnClickListener(null);
    musicView = null;
    vrView.setOnClickListener(null);
    vrView = null;
    followView.setOnClickListener(null);
    followView = null;
    filterView.setOnClickListener(null);
    filterView = null;
    zoomView.setOnClickListener(null);
    zoomView = null;
    ptzAngleView.setOnClickListener(null);
    ptzAngleView = null;
    gesturePhotoView.setOnClickListener(null);
    gesturePhotoView = null;
    gestureVideoView.setOnClickListener(null);
    gestureVideoView = null;
  }
}
