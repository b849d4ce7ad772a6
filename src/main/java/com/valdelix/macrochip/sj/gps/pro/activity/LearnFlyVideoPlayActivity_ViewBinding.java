package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.maginon.maginonairgps.R;

public class LearnFlyVideoPlayActivity_ViewBinding implements Unbinder {
  private LearnFlyVideoPlayActivity target;

  /**
   * Only the video view is bound here. The back button is found directly in onCreate.
   */
  public LearnFlyVideoPlayActivity_ViewBinding(LearnFlyVideoPlayActivity target, View source) {
    this.target = target;

    target.playVv = c_2.c(source, R.id.play_vv, "field 'playVv'", VideoView.class);
  }
}
