/*
 * Binds VideoEditActivity's views. The constructor looks up each view by id inside the source
 * view, casts it to the field's type and stores it in the activity's package-private fields. It
 * also routes clicks on the back, reselect and clip buttons to the activity's onClick. The three
 * button views are kept here so unbind can detach their listeners. unbind clears every field and
 * listener, and may run only once: a second call throws.
 */
package com.valdelix.macrochip.sj.gps.pro.videoEdit;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.view.VideoEditView;

public class VideoEditActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which uses it to detect that the bindings are already cleared.
     */
    private VideoEditActivity target;


    public VideoEditActivity_ViewBinding(final VideoEditActivity target, View source) {
        this.target = target;

        // The quoted description names the field in the exception thrown when the id is missing or
        // the view has another type.
        target.videoRv = Utils.findRequiredViewAsType(source, R.id.video_rv, "field 'videoRv'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
        target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", CustomButton.class);
        backBtnView = view;
        // DebouncingOnClickListener filters rapid repeat clicks before forwarding to the
        // activity's onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.videoVv = Utils.findRequiredViewAsType(source, R.id.video_vv, "field 'videoVv'", VideoView.class);
        target.editProgressView = Utils.findRequiredViewAsType(source, R.id.edit_progress_view, "field 'editProgressView'", VideoEditView.class);
        target.currentPositionTv = Utils.findRequiredViewAsType(source, R.id.current_position_tv, "field 'currentPositionTv'", TextView.class);
        // The local view is reused for each button, so each one is first saved to its own field,
        // which is what unbind later detaches.
        view = Utils.findRequiredView(source, R.id.reselect_btn, "field 'reselectBtn' and method 'onClick'");
        target.reselectBtn = Utils.castView(view, R.id.reselect_btn, "field 'reselectBtn'", CustomButton.class);
        reselectBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.clipping_btn, "field 'clippingBtn' and method 'onClick'");
        target.clippingBtn = Utils.castView(view, R.id.clipping_btn, "field 'clippingBtn'", CustomButton.class);
        clippingBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.hintTv = Utils.findRequiredViewAsType(source, R.id.hint_tv, "field 'hintTv'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoEditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.videoRv = null;
        target.backBtn = null;
        target.videoVv = null;
        target.editProgressView = null;
        target.currentPositionTv = null;
        target.reselectBtn = null;
        target.clippingBtn = null;
        target.hintTv = null;

        // Detaching the listeners drops the anonymous classes that hold the activity.
        backBtnView.setOnClickListener(null);
        backBtnView = null;
        reselectBtnView.setOnClickListener(null);
        reselectBtnView = null;
        clippingBtnView.setOnClickListener(null);
        clippingBtnView = null;
    }


    /**
     * Kept only so unbind can remove the click listeners.
     */
    private View backBtnView;
    private View reselectBtnView;
    private View clippingBtnView;
}
