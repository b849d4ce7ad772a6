/*
 * Shows one support image chosen by locale and by DroneApp.droneType, with a back button, and
 * opens the log list after a burst of rapid taps on the image.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.core.app.base.BaseActivity;
import app.drone.DroneApp;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.utils.LocaleUtils;

public class SupportActivity extends BaseActivity {

    private ImageView imageView;

    /**
     * The time of the previous tap and the length of the current run of quick taps. Both live only
     * as long as this activity instance.
     */
    private long lastClickTime = 0;
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_support);
        imageView = findViewById(R.id.image_iv);
        if (LocaleUtils.isChinese()) {
            // Type 4 gets its own image; every other type value shares the general one.
            imageView.setBackgroundResource(DroneApp.droneType == 4?R.drawable.img_support_s20r_zh: R.drawable.img_support_zh);
        } else {
            imageView.setBackgroundResource(DroneApp.droneType == 4?R.drawable.img_support_s20r_en:R.drawable.img_support_en);
        }

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A quick series of taps on the image opens the log list
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                long diffTime = currentTime - lastClickTime;
                // A tap within 700 ms of the previous one extends the run, and a slower tap
                // restarts it at 0. Because lastClickTime starts at 0, the first tap of a run
                // counts as 0, so nine quick taps are needed to reach 8.
                if (diffTime < 700) {
                    clickCount += 1;
                } else {
                    clickCount = 0;
                }
                lastClickTime = currentTime;

                if (clickCount >= 8) {
                    clickCount = 0;
                    openActivity(LogListActivity.class);
                }

            }
        });


    }
}
