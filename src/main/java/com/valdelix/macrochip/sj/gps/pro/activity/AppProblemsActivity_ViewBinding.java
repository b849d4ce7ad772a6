/*
 * Connects AppProblemsActivity's pager, back button and indicator fields to views found by ID in a
 * source view, and clears them again on unbind. The constructor fails if any of the three IDs is
 * missing or has the wrong type. unbind may run only once: it nulls the stored target, so a second
 * call throws IllegalStateException.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.IndicatorView;

public class AppProblemsActivity_ViewBinding implements Unbinder {
  private AppProblemsActivity target;

  public AppProblemsActivity_ViewBinding(AppProblemsActivity target, View source) {
    this.target = target;

    target.contentVp = Utils.findRequiredViewAsType(source, R.id.content_vp, "field 'contentVp'", ViewPager.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.indicatorView, "field 'indicatorView'", IndicatorView.class);
  }

  @Override
  public void unbind() {
    AppProblemsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentVp = null;
    target.backBtn = null;
    target.indicatorView = null;
  }
}
