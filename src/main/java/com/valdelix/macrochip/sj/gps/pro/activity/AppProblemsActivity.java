/*
 * Shows a swipeable pager of static help images with a page indicator, plus a back button that
 * closes the screen. onCreate binds the views, builds an ImagePagerAdapter from the drawable list,
 * and sizes the indicator to the same count before attaching it to the pager. The adapter builds
 * one ImageView per drawable up front. It reuses that same instance each time its page is added to
 * or removed from the pager.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.IndicatorView;

import com.core.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AppProblemsActivity extends BaseActivity {

    @BindView(R.id.content_vp)
    ViewPager contentVp;

    @BindView(R.id.back_btn)
    CustomButton backBtn;

    @BindView(R.id.indicatorView)
    IndicatorView indicatorView;

    /**
     * The length of this array sets both the page count and the indicator size, so adding a
     * drawable here adds a page and grows the indicator together.
     */
    private final int[] imageResIds = {
            R.drawable.img_app_problems_item1,
            R.drawable.img_app_problems_item2,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_app_problems);
        // Binding must come after setContentView and before the field uses below; until it runs,
        // contentVp, backBtn and indicatorView are still null.
        ButterKnife.bind(this);
        ImagePagerAdapter adapter = new ImagePagerAdapter(imageResIds);
        contentVp.setAdapter(adapter);
        indicatorView.setSize(imageResIds.length);
        indicatorView.setViewPager(contentVp);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class ImagePagerAdapter extends PagerAdapter {

        /**
         * Filled once in the constructor, so position i always maps to the view for imageResIds[i]
         * and views are never recreated.
         */
        private List<View> views = new ArrayList<>();

        public ImagePagerAdapter(int[] imageResIds) {
            for (int imageResId : imageResIds) {
                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundResource(imageResId);
                views.add(imageView);
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This holds only because instantiateItem returns the exact view it added, not a copy.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added at index 0 and then returned as the page object. Returning a
            // different object would break the identity check in isViewFromObject.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the cached view for this position, which is the same object instantiateItem
            // returned. The view can then be added again when the page comes back into range.
            container.removeView(views.get(position));
        }

    }

}
