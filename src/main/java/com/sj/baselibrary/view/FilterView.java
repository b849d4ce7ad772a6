/*
 * A horizontal RecyclerView whose SourceAdapter is built once from the filter list. A listener set
 * here is passed straight to that adapter, which reports the picked FilterType.
 */
package com.sj.baselibrary.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.video.opengl.filter.type.FilterType;
import app.ui.SourceAdapter;

/**
 * A horizontal row of the picture filters to pick from, each with its icon and name.
 */
public class FilterView extends RecyclerView {

    /** The filters offered: every type but NONE. */
    private static final FilterType[] FILTERS = java.util.Arrays.copyOfRange(FilterType.values(), 1,
            FilterType.values().length);

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterType type);
    }

    /**
     * Rows follow the enum's declaration order, without its first constant.
     */
    private final SourceAdapter adapter = new SourceAdapter(FILTERS);

    public FilterView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        adapter.setOnSourceSelectedListener(listener);
    }
}
