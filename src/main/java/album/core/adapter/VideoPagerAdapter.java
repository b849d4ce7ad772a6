/*
 * Backs a ViewPager of videos from a list of VideoItem, with one inflated page each. A tap on the
 * picture reports the page's position. A tap on the play mark hands over the item's local file,
 * for example to FileOpener. Pages are rebuilt on every notifyDataSetChanged, so list changes show
 * at once.
 */
package album.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import album.core.DrawableIds;
import album.core.LayoutIds;
import album.core.ViewIds;
import album.core.model.VideoItem;

import java.io.File;
import java.util.List;

/** One video per page: its picture, and a play mark that hands on the item's local file. */
public class VideoPagerAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        /**
         * dest is the item's local file, which is null for an item that has none, so the listener
         * must handle null.
         */
        void onFileClick(View view, File dest);
    }

    private final List<VideoItem> items;
    private OnItemClickListener listener;

    public VideoPagerAdapter(List<VideoItem> items) {
        this.items = items;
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
        final VideoItem item = items.get(position);
        View page = LayoutInflater.from(container.getContext()).inflate(LayoutIds.PAGE_MEDIA, container, false);
        ImageView image = page.findViewById(ViewIds.THUMBNAIL);
        // Unlike the photo pager, this checks the downloaded flag, so an item that has a file but
        // isn't marked downloaded still shows its thumbnail.
        Glide.with(image).load(item.isDownloaded() ? item.getFile() : item.getThumbnailFile())
                .placeholder(DrawableIds.PLACEHOLDER).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        page.findViewById(ViewIds.MARK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The item's file is read when the mark is tapped, not when the page was
                    // built.
                    listener.onFileClick(v, item.getFile());
                }
            }
        });
        container.addView(page);
        return page;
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
