/*
 * Connects the four buttons of SupportItemActivity's layout to its onClick method and disconnects
 * them again on unbind. Each button is looked up by id, kept in a field and given a debouncing
 * listener that passes the clicked view through, so the activity tells the buttons apart by id.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.maginon.maginonairgps.R;

public class SupportItemActivity_ViewBinding implements Unbinder{

     private SupportItemActivity target;

     /**
      * Kept only so unbind can remove the listeners and drop these references.
      */
     private View backButtonView;
     private View manualButtonView;
     private View problemsButtonView;
     private View teachButtonView;


     public SupportItemActivity_ViewBinding(final SupportItemActivity target, View source) {
         this.target = target;

         View view;
         // findRequiredView throws if the layout has no view with this id, and the text names the
         // bound method in that error.
         view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
         backButtonView = view;
         // The debouncing listener drops a click that arrives before the previous one has been
         // handled, so a double tap opens one screen, not two.
         view.setOnClickListener(new DebouncingOnClickListener() {
             @Override
             public void doClick(View v) {
                     target.onClick(v);
             }
         });

         view = Utils.findRequiredView(source, R.id.manual_btn, "method 'onClick'");
         manualButtonView = view;
         view.setOnClickListener(new DebouncingOnClickListener() {
             @Override
             public void doClick(View v) {
                     target.onClick(v);
             }
         });

         view = Utils.findRequiredView(source, R.id.problems_btn, "method 'onClick'");
         problemsButtonView = view;
         view.setOnClickListener(new DebouncingOnClickListener() {
             @Override
             public void doClick(View v) {
                     target.onClick(v);
             }
         });

         view = Utils.findRequiredView(source, R.id.teach_btn, "method 'onClick'");
         teachButtonView = view;
         view.setOnClickListener(new DebouncingOnClickListener() {
             @Override
             public void doClick(View v) {
                     target.onClick(v);
             }
         });
     }

     @Override
     public void unbind() {
         // Clears the activity reference first, then detaches each listener, so these views no
         // longer call into the activity.
         target = null;

         backButtonView.setOnClickListener(null);
         backButtonView = null;
         manualButtonView.setOnClickListener(null);
         manualButtonView = null;
         problemsButtonView.setOnClickListener(null);
         problemsButtonView = null;
         teachButtonView.setOnClickListener(null);
         teachButtonView = null;
    }
}
