/*
 * Displays video files as thumbnail rows and lets the user pick them one at a time, recording the
 * order of the picks. A tap on a thumbnail that is not yet picked adds its item to the selection
 * list and numbers the item by its place in that list. The row is highlighted at once, and the
 * whole list goes to the registered listener. The pick state lives on the VideoItem objects, so
 * onBindViewHolder can restore the highlight and number when rows are recycled; clearSelection and
 * setItems rebind every row.
 */
package com.valdelix.macrochip.sj.gps.pro.videoEdit.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.maginon.maginonairgps.R;
import com.valdelix.macrochip.sj.gps.pro.videoEdit.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView selectedIndexView;
        TextView nameView;

        VideoViewHolder(View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.video_iv);
            nameView = itemView.findViewById(R.id.name_tv);
            selectedIndexView = itemView.findViewById(R.id.selected_index_tv);
        }
    }

    private List<VideoItem> items;
    /**
     * Picks in tap order. This same list instance is handed to the listener, so anything the
     * listener changes in it also changes here.
     */
    private List<VideoItem> selectedItems;
    private Context context;
    private OnSelectionChangedListener selectionListener;
    private int highlightColor;

    public void setOnSelectionChangedListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<VideoItem> selectedItems);
    }

    public VideoListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
        // Context.getColor(int) exists from API 23 on; older releases fall back to the Resources
        // call.
        highlightColor = Build.VERSION.SDK_INT >= 23 ? context.getColor(R.color.yellow) : context.getResources().getColor(R.color.yellow);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {
        final VideoItem item = items.get(position);

        Glide.with(context)
                .load(item.getFile())
                .into(holder.thumbnailView);

        holder.nameView.setText(item.getName());

        // Set on every bind because holders are reused; the listener captures this bind's item and
        // holder.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contains uses VideoItem equality, which is identity since VideoItem defines no
                // equals; tapping an item that is already picked does nothing.
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                    item.setSelected(true);
                    // Numbering is 1-based: the first pick gets 1, the third gets 3.
                    item.setSelectedIndex(selectedItems.size());

                    holder.thumbnailView.setBackgroundColor(highlightColor);
                    holder.selectedIndexView.setVisibility(View.VISIBLE);
                    holder.selectedIndexView.setText(String.valueOf(item.getSelectedIndex()));

                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedItems);
                    }
                }
            }
        });
        // Both branches are needed, since a recycled holder may still show another item's
        // highlight and number.
        if (item.isSelected()) {
            holder.thumbnailView.setBackgroundColor(highlightColor);
            holder.selectedIndexView.setVisibility(View.VISIBLE);
            holder.selectedIndexView.setText(String.valueOf(item.getSelectedIndex()));
        } else {
            holder.thumbnailView.setBackgroundResource(0);
            holder.selectedIndexView.setVisibility(View.GONE);
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_edit_list, parent, false);

        return new VideoViewHolder(v);
    }

    public void clearSelection() {
        selectedItems.clear();
        for (VideoItem item : items) {
            item.setSelectedIndex(0);
            item.setSelected(false);
        }
        // Rebinds every row so that highlights and numbers disappear.
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself, not a copy; the selection list is not touched here.
     */
    public void setItems(List<VideoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
