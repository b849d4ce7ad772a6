/*
 * Pager adapter that shows one image resource per page, reusing one ImageView per page that the
 * constructor builds.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private int[] imageIds;
    private List<ImageView> imageViews;

    /**
     * Creates every page's view up front, so the count is fixed at imageIds.length and views are
     * never recreated.
     */
    public ImagePagerAdapter(Context context, int[] imageIds) {
        this.imageIds = imageIds;
        imageViews = new ArrayList<>();
        for (int i = 0; i < imageIds.length; i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageViews.add(iv);
        }
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = imageViews.get(position);
        // The resource is set again on each instantiation, and the cached view itself is returned
        // as the page key.
        iv.setImageResource(imageIds[position]);
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same cached view that instantiateItem added, which is what lets
        // isViewFromObject match by identity.
        container.removeView(imageViews.get(position));
    }
}
