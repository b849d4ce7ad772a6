/*
 * Wires the back button and the six video text views of TeachVideoActivity's layout to its single
 * onClick method, and undoes that wiring in unbind. Each view is found by id, stored and given a
 * debouncing listener that forwards the clicked view, so onClick picks the video from the view's
 * id.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.maginon.maginonairgps.R;

public class TeachVideoActivity_ViewBinding implements Unbinder{

    private TeachVideoActivity target;

    /**
     * References held so unbind can clear each listener: seven views, matching the seven lookups
     * in the constructor.
     */
    private View backButtonView;
    private View text1View;
    private View text2View;
    private View text3View;
    private View text4View;
    private View text5View;
    private View text6View;


    public TeachVideoActivity_ViewBinding(final TeachVideoActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks this id, with the method name in the message, so every id
        // bound here, including all six text views, must exist in the layout the activity set.
        view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
        backButtonView = view;
        // Repeat taps that arrive before the previous click has been handled are dropped, so a
        // quick double tap starts one VIEW intent rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.text1_tv, "method 'onClick'");
        text1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.text2_tv, "method 'onClick'");
        text2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.text3_tv, "method 'onClick'");
        text3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.text4_tv, "method 'onClick'");
        text4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.text5_tv, "method 'onClick'");
        text5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.text6_tv, "method 'onClick'");
        text6View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Dropping the target first and then each listener leaves no path from these views back
        // into the activity once it is gone.
        target = null;

        backButtonView.setOnClickListener(null);
        backButtonView = null;
        text1View.setOnClickListener(null);
        text1View = null;
        text2View.setOnClickListener(null);
        text2View = null;
        text3View.setOnClickListener(null);
        text3View = null;
        text4View.setOnClickListener(null);
        text4View = null;
        text5View.setOnClickListener(null);
        text5View = null;
        text6View.setOnClickListener(null);
        text6View = null;
    }
}
