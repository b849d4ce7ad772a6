/*
 * Maps the editor's layout names onto the app's layout resources.
 */
package com.valdelix.videoeditor;

import com.maginon.maginonairgps.R;

/**
 * The editor's layouts.
 */
public final class Layouts {

    public static final int activity_editor = R.layout.activity_editor;
    public static final int activity_save = R.layout.activity_save;
    public static final int activity_select = R.layout.activity_select;
    public static final int activity_select_music = R.layout.activity_select_music;
    /**
     * item_select is inflated once per grid cell; view_editor_item is inflated by every
     * EditorItemView into itself.
     */
    public static final int item_select = R.layout.item_select;
    public static final int view_editor_item = R.layout.view_editor_item;

    private Layouts() {
    }
}
