/*
 * Backs a ViewPager of full-screen photos taken from a list of VideoItem. Each page is a bare
 * ImageView that Glide fills, and a tap reports the page's position to the listener. Because
 * getItemPosition answers POSITION_NONE, notifyDataSetChanged rebuilds every page, so a removal
 * from the shared list shows at once.
 */
package album.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import album.core.DrawableIds;
import album.core.model.VideoItem;

import java.util.List;

/** One full-screen photo per page: the local file, or the thumbnail of a photo not yet downloaded. */
public class PhotoPagerAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * This is the caller's list, not a copy, and getItems hands the same list back.
     */
    private final List<VideoItem> items;
    private OnItemClickListener listener;

    public PhotoPagerAdapter(List<VideoItem> items) {
        this.items = items;
    }

    public List<VideoItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        VideoItem item = items.get(position);
        ImageView image = new ImageView(container.getContext());
        // The choice depends on a null file rather than the downloaded flag, so any item with a
        // local file shows that file.
        Glide.with(image).load(item.getFile() != null ? item.getFile() : item.getThumbnailFile())
                .placeholder(DrawableIds.PLACEHOLDER).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt on every change, so a removed item's page goes away. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
