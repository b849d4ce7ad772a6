/*
 * RecyclerView adapter that lists filter types as icon-and-label rows with a single selection.
 * Tapping an icon stores that type as the selection, tells the listener and rebinds every row, so
 * the selection marker moves to the tapped row.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.drone.util.FilterResMapper;
import app.media.video.opengl.filter.type.FilterType;

import com.sj.baselibrary.view.FilterView;

public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.ViewHolder> {

    private FilterType[] sources;
    /**
     * Starts on SOURCE, so that entry shows the marker before any tap.
     */
    private FilterType selectedSource = FilterType.SOURCE;
    private FilterView.OnFilterSelectedListener listener;

    public SourceAdapter(FilterType[] sources) {
        this.sources = sources;
    }

    public void setOnSourceSelectedListener(FilterView.OnFilterSelectedListener l) {
        listener = l;
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list rather than throwing.
        return sources == null ? 0 : sources.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FilterType s = sources[position];
        holder.icon.setBackgroundResource(FilterResMapper.filterIconRes(s));
        holder.label.setText(FilterResMapper.filterLabelRes(s));
        // 根据当前选中项显示选中标记
        int resId = 0;
        if (selectedSource == s) {
            resId = DrawableRes.SELECTED_ICON;
        }
        holder.icon.setImageResource(resId);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A full rebind is used because the previously selected row is not tracked and
                // must lose its marker.
                selectedSource = s;
                if (listener != null) {
                    listener.onFilterSelected(s);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.SOURCE_ITEM, parent, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(DrawableIds.SOURCE_ICON);
            label = itemView.findViewById(DrawableIds.SOURCE_LABEL);
        }
    }
}
