/*
 * Routes taps on its four buttons to three help screens or back, through one click handler that
 * the view binding for this activity wires to each button.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.core.app.base.BaseActivity;

import com.maginon.maginonairgps.R;

public class SupportItemActivity extends BaseActivity {


    @OnClick
    void onClick(View v) {
        // Stays null for the back id and unknown ids, so only the three screen buttons reach
        // openActivity; back finishes instead.
        Class<?> cls =  null;
        switch (v.getId()){
            case R.id.manual_btn:
                cls = QuickStartActivity.class;
                break;
            case R.id.teach_btn:
                cls = TeachVideoActivity.class;
                break;
            case R.id.problems_btn:
                cls = AppProblemsActivity.class;
                break;
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
        if(cls != null){
            openActivity(cls);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_support_item);
        // Binding must come after setContentView, because the binding looks up the buttons in the
        // layout that was just set.
        ButterKnife.bind(this);
    }

}
