/*
 * Renders the list it was given as EditorItemView rows 56 dp high, with one shared callback for
 * all rows. The list belongs to the caller, so removing a clip here changes the caller's list
 * directly. The callback then lets the editor react to the new contents.
 */
package com.valdelix.videoeditor.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.videoeditor.Ids;
import com.valdelix.videoeditor.bean.ClipBean;
import com.valdelix.videoeditor.widget.EditorItemView;

import java.util.List;

/**
 * The editor's clip rows over the editor's own clip list. Remove takes the clip out of that list
 * and tells the callback; the last clip cannot be removed.
 */
public class ClipAdapter extends RecyclerView.Adapter<ClipAdapter.ClipHolder> {

    private final List<ClipBean> clips;
    private final EditorItemView.Callback callback;

    public ClipAdapter(List<ClipBean> clips, EditorItemView.Callback callback) {
        this.clips = clips;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ClipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EditorItemView view = new EditorItemView(parent.getContext());
        // Converts 56 dp to pixels: at density 3 the row is 168 px high.
        int height = (int) (parent.getResources().getDisplayMetrics().density * 56);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // The callback is set once per created view; when a row is recycled, only setClipBean
        // changes.
        view.setCallback(callback);
        return new ClipHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClipHolder holder, int position) {
        final ClipBean clip = clips.get(position);
        ((EditorItemView) holder.itemView).setClipBean(clip);
        View removeButton = holder.itemView.findViewById(Ids.remove_btn);
        // The button is hidden while only one clip remains, so this button can never empty the
        // list.
        removeButton.setVisibility(clips.size() > 1 ? View.VISIBLE : View.GONE);
        removeButton.setOnClickListener(v -> {
            // Removes by object rather than by position, so the click stays correct even if
            // positions moved since this row was bound.
            clips.remove(clip);
            // A full rebind is needed so the remaining rows re-check the button rule; going from 2
            // clips to 1 hides the last clip's button.
            notifyDataSetChanged();
            // Called after the list and rows are updated, so the editor reads the list without
            // this clip.
            callback.onClipChanged(clip);
        });
    }

    @Override
    public int getItemCount() {
        return clips.size();
    }

    static class ClipHolder extends RecyclerView.ViewHolder {
        ClipHolder(View itemView) {
            super(itemView);
        }
    }
}
