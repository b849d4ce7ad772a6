/*
 * A RecyclerView adapter over a mixed list of DATE header rows and VIDEO file rows, told apart by
 * VideoItemType. setData replaces the rows and trims the selection to items still present.
 * Check-box clicks add to or remove from the selection, and getSelectedItems returns it in row
 * order. Date rows get the date layout and only a label. File rows get a duration label, a Glide
 * thumbnail, a tap that hands the listener every file row plus the tapped one, and a check box.
 */
package album.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import album.core.DrawableIds;
import album.core.LayoutIds;
import album.core.ViewIds;
import album.core.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of date headers and local files. A tap on a thumbnail opens it; the check box selects it.
 */
public class LocalVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        /** videoItems holds the files only (no date headers), in list order. */
        void onItemClick(ArrayList<VideoItem> videoItems, VideoItem selectItem);
    }

    private final Context context;
    /**
     * The caller's list itself is kept, not a copy, so changes made to it show only after a
     * notify.
     */
    private List<VideoItem> items = new ArrayList<>();
    /**
     * Kept apart from the rows so ticks survive rebinding and recycling; contains, remove and
     * retainAll match items by VideoItem equality.
     */
    private final List<VideoItem> selected = new ArrayList<>();
    private ItemClickListener listener;

    public LocalVideoAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<VideoItem> items) {
        this.items = items;
        // Drops ticks on items missing from the new list, so the selection never refers to rows
        // that are gone.
        selected.retainAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /** The selected files in list order. */
    public List<VideoItem> getSelectedItems() {
        List<VideoItem> result = new ArrayList<>();
        for (VideoItem item : items) {
            // Walking items instead of selected gives row order, not the order the boxes were
            // ticked; each contains call scans the selection.
            if (selected.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public void selectAll(boolean select) {
        selected.clear();
        if (select) {
            // Only VIDEO rows are added, so date headers are never selected.
            selected.addAll(files());
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectAll(false);
    }

    private ArrayList<VideoItem> files() {
        ArrayList<VideoItem> files = new ArrayList<>();
        for (VideoItem item : items) {
            if (item.getType() == VideoItemType.VIDEO) {
                files.add(item);
            }
        }
        return files;
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind doubles as the view type, which onCreateViewHolder uses to choose the
        // layout.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == VideoItemType.DATE ? LayoutIds.ITEM_DATE : LayoutIds.ITEM_MEDIA;
        // An empty anonymous subclass, because ViewHolder is abstract; views are found again on
        // every bind instead of being cached.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoItem item = items.get(position);
        View view = holder.itemView;
        TextView label = view.findViewById(ViewIds.LABEL);
        if (item.getType() == VideoItemType.DATE) {
            label.setText(item.getDate());
            // Header rows need only the label, so binding stops here.
            return;
        }
        label.setText(item.getDuration());
        ImageView thumbnail = view.findViewById(ViewIds.THUMBNAIL);
        Glide.with(context).load(item.getFile()).placeholder(DrawableIds.PLACEHOLDER).into(thumbnail);
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // files() is rebuilt on each tap so the listener gets the current file rows;
                    // item is the row captured at bind time.
                    listener.onItemClick(files(), item);
                }
            }
        });
        final CheckBox check = view.findViewById(ViewIds.CHECK);
        // Removes any checked-change listener before setChecked, so restoring a recycled box
        // cannot fire one; the selection changes only through the click listener below.
        check.setOnCheckedChangeListener(null);
        check.setChecked(selected.contains(item));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked is the new state.
                if (check.isChecked()) {
                    selected.add(item);
                } else {
                    selected.remove(item);
                }
            }
        });
    }
}
