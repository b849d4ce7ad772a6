/*
 * Shows a vertical pager of full-screen guide images and one button that either moves one page
 * forward or jumps back to the start. onCreate picks one of four drawable arrays and stores it in
 * imageResIds, then builds the views and listeners that read it. The pager's page-change listener
 * keeps the button's tag and icon in step with the current page. The button's click handler reads
 * that tag to choose its action, so the tag is the only state the two share.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.core.app.base.BaseActivity;
import app.drone.DroneApp;
import app.ui.ImagePagerAdapter;

import com.maginon.maginonairgps.R;
import com.sj.baselibrary.view.VerticalViewPager;
import com.valdelix.baselibrary.utils.LocaleUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

/**
 * Vertical image guide. The page set depends on the locale and on DroneApp.droneType, and the
 * scroll button steps through it.
 */
public class QuickStartActivity extends BaseActivity {

    /**
     * These three views are assigned in initViews by findViewById, so any use of them before
     * onCreate reaches initViews sees null.
     */
    ImageButton backButton;
    CustomButton scrollButton;
    VerticalViewPager imageViewPager;
    /**
     * Drawable ids of the guide pages, one per pager page, in order. It is set once in onCreate
     * before initViews, because both the adapter and onPageSelected read it, and onPageSelected
     * uses it to find the last index.
     */
    private int[] imageResIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_quick_start);
        ButterKnife.bind(this);

        // Model 2 uses the F11S guide pages
        if (LocaleUtils.isChinese()) {
            if (DroneApp.droneType == 2) {
                imageResIds = new int[]{
                        R.drawable.img_support_f11s_zh_01,
                        R.drawable.img_support_f11s_zh_02,
                        R.drawable.img_support_f11s_zh_03,
                        R.drawable.img_support_f11s_zh_04,
                        R.drawable.img_support_f11s_zh_05,
                        R.drawable.img_support_f11s_zh_06,
                        R.drawable.img_support_f11s_zh_07,
                        R.drawable.img_support_f11s_zh_08,
                        R.drawable.img_support_f11s_zh_09,
                        R.drawable.img_support_f11s_zh_10,
                        R.drawable.img_support_f11s_zh_11,
                        R.drawable.img_support_f11s_zh_12,
                        R.drawable.img_support_f11s_zh_13,
                        R.drawable.img_support_f11s_zh_14,
                        R.drawable.img_support_f11s_zh_15,
                        R.drawable.img_support_f11s_zh_16,
                        R.drawable.img_support_f11s_zh_17,
                        R.drawable.img_support_f11s_zh_18,
                        R.drawable.img_support_f11s_zh_19,
                        R.drawable.img_support_f11s_zh_20,
                        R.drawable.img_support_f11s_zh_21,
                        R.drawable.img_support_f11s_zh_22};
            } else {
                imageResIds = new int[]{
                        R.drawable.img_support_zh_01,
                        R.drawable.img_support_zh_02,
                        R.drawable.img_support_zh_03,
                        R.drawable.img_support_zh_04,
                        R.drawable.img_support_zh_05,
                        R.drawable.img_support_zh_06,
                        R.drawable.img_support_zh_07,
                        R.drawable.img_support_zh_08,
                        R.drawable.img_support_zh_09,
                        R.drawable.img_support_zh_10,
                        R.drawable.img_support_zh_11,
                        R.drawable.img_support_zh_12,
                        R.drawable.img_support_zh_13,
                        R.drawable.img_support_zh_14,
                        R.drawable.img_support_zh_15,
                        R.drawable.img_support_zh_16,
                        R.drawable.img_support_zh_17,
                        R.drawable.img_support_zh_18,
                        R.drawable.img_support_zh_19,
                        R.drawable.img_support_zh_20,
                        R.drawable.img_support_zh_21,
                        R.drawable.img_support_zh_22};
            }
        } else {
            // Any locale that LocaleUtils does not report as Chinese falls to these en-named sets.
            if (DroneApp.droneType == 2) {
                imageResIds = new int[]{
                        R.drawable.img_support_f11s_en_01,
                        R.drawable.img_support_f11s_en_02,
                        R.drawable.img_support_f11s_en_03,
                        R.drawable.img_support_f11s_en_04,
                        R.drawable.img_support_f11s_en_05,
                        R.drawable.img_support_f11s_en_06,
                        R.drawable.img_support_f11s_en_07,
                        R.drawable.img_support_f11s_en_08,
                        R.drawable.img_support_f11s_en_09,
                        R.drawable.img_support_f11s_en_10,
                        R.drawable.img_support_f11s_en_11,
                        R.drawable.img_support_f11s_en_12,
                        R.drawable.img_support_f11s_en_13,
                        R.drawable.img_support_f11s_en_14,
                        R.drawable.img_support_f11s_en_15,
                        R.drawable.img_support_f11s_en_16,
                        R.drawable.img_support_f11s_en_17,
                        R.drawable.img_support_f11s_en_18,
                        R.drawable.img_support_f11s_en_19,
                        R.drawable.img_support_f11s_en_20,
                        R.drawable.img_support_f11s_en_21,
                        R.drawable.img_support_f11s_en_22,
                        R.drawable.img_support_f11s_en_23,
                        R.drawable.img_support_f11s_en_24};
            } else {
                imageResIds = new int[]{
                        R.drawable.img_support_en_01,
                        R.drawable.img_support_en_02,
                        R.drawable.img_support_en_03,
                        R.drawable.img_support_en_04,
                        R.drawable.img_support_en_05,
                        R.drawable.img_support_en_06,
                        R.drawable.img_support_en_07,
                        R.drawable.img_support_en_08,
                        R.drawable.img_support_en_09,
                        R.drawable.img_support_en_10,
                        R.drawable.img_support_en_11,
                        R.drawable.img_support_en_12,
                        R.drawable.img_support_en_13,
                        R.drawable.img_support_en_14,
                        R.drawable.img_support_en_15,
                        R.drawable.img_support_en_16,
                        R.drawable.img_support_en_17,
                        R.drawable.img_support_en_18,
                        R.drawable.img_support_en_19,
                        R.drawable.img_support_en_20,
                        R.drawable.img_support_en_21,
                        R.drawable.img_support_en_22,
                        R.drawable.img_support_en_23,
                        R.drawable.img_support_en_24,};
            }
        }

        // Must follow the array selection: initViews passes imageResIds to the adapter, and
        // setupListeners needs the views that initViews has found.
        initViews();
        setupListeners();
    }

    private void initViews() {

        backButton = findViewById(R.id.back_btn);
        scrollButton = findViewById(R.id.scroll_btn);
        imageViewPager = findViewById(R.id.image_vp);

        // The page-change listener is attached later, in setupListeners, so it cannot have set a
        // tag for the first page. Seeding 0 gives the first click the advance action; a view with
        // no tag returns null from getTag, which the int cast in the click handler cannot unbox.
        scrollButton.setTag(0);
        imageViewPager.setAdapter(new ImagePagerAdapter(getContext(), imageResIds));
    }

    private void setupListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tag 0: scroll to the next page, tag 1: back to the first page
        scrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is stored as a boxed Integer and unboxed here; it is 0 on every page but
                // the last. For example, with 24 pages a click on page 5 moves to page 6, and a
                // click on page 23 jumps to page 0.
                if ((int) scrollButton.getTag() == 0) {
                    // The new page fires onPageSelected, which updates the tag and icon, so this
                    // handler never writes the tag itself.
                    imageViewPager.setCurrentItem(imageViewPager.getCurrentItem() + 1);
                } else {
                    imageViewPager.setCurrentItem(0);
                }
            }
        });

        // Only onPageSelected has a body here; the other two overrides are left empty.
        imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The last index is length - 1. For a 22-page set, pages 0 to 20 get the down
                // arrow and tag 0, and page 21 gets the up arrow and tag 1.
                if (i < imageResIds.length - 1) {
                    scrollButton.setImageResource(R.drawable.ic_scroll_dawn);
                    scrollButton.setTag(0);
                } else {
                    scrollButton.setImageResource(R.drawable.ic_scroll_up);
                    // Tag 1 makes the next click call setCurrentItem(0), which comes back here
                    // with index 0 and resets the tag to 0.
                    scrollButton.setTag(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


}
