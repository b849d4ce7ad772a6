/*
 * Assigns LearnFlyVideoPlayActivity's VideoView field from the source view by ID, failing if it is
 * missing or is not a VideoView. unbind nulls that field and the stored target, and throws
 * IllegalStateException if called a second time.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.maginon.maginonairgps.R;

public class LearnFlyVideoPlayActivity_ViewBinding implements Unbinder {
  private LearnFlyVideoPlayActivity target;

  public LearnFlyVideoPlayActivity_ViewBinding(LearnFlyVideoPlayActivity target, View source) {
    this.target = target;

    target.playVv = Utils.findRequiredViewAsType(source, R.id.play_vv, "field 'playVv'", VideoView.class);
  }

  @Override
  public void unbind() {
    LearnFlyVideoPlayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playVv = null;
  }
}
