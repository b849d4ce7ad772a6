/*
 * A RecyclerView with only the two-argument constructor, so it can be inflated from layout XML.
 */
package com.valdelix.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The editor's clip list. Rows that are being trimmed ask it not to scroll (see EditorItemView).
 */
public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
