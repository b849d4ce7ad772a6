/*
 * Gives the app's view ids the names the editor's classes use, so those classes reference Ids
 * instead of the app's R class. Each layout that the editor inflates must contain the ids its code
 * looks up, or findViewById returns null.
 */
package com.valdelix.videoeditor;

import com.maginon.maginonairgps.R;

/**
 * The editor's view ids.
 */
public final class Ids {

    /**
     * clip_list through remove_btn are looked up by the activities and views that own those
     * layouts; only the select, music and clip-row ids are used in the classes shown here.
     */
    public static final int clip_list = R.id.clip_list;
    public static final int current_time_tv = R.id.current_time_tv;
    public static final int total_time_tv = R.id.total_time_tv;
    public static final int progress_bar = R.id.progress_bar;
    public static final int play_iv = R.id.play_iv;
    public static final int video_view = R.id.video_view;
    public static final int export_tv = R.id.export_tv;
    public static final int back_btn = R.id.back_btn;
    public static final int rotate_btn = R.id.rotate_btn;
    public static final int toolbar_layout = R.id.toolbar_layout;
    public static final int music_btn = R.id.music_btn;
    public static final int collapse_btn = R.id.collapse_btn;
    public static final int volume_btn = R.id.volume_btn;
    public static final int remove_music_btn = R.id.remove_music_btn;
    public static final int help_btn = R.id.help_btn;
    public static final int loading_iv = R.id.loading_iv;
    public static final int status_tv = R.id.status_tv;
    public static final int open_btn = R.id.open_btn;
    public static final int done_btn = R.id.done_btn;
    public static final int empty_tv = R.id.empty_tv;
    public static final int select_list = R.id.select_list;
    public static final int cut_merge_btn = R.id.cut_merge_btn;
    public static final int next_btn = R.id.next_btn;
    /**
     * SelectActivity finds thumb_iv, name_tv and index_tv on each grid row, so they must all be
     * inside item_select.
     */
    public static final int thumb_iv = R.id.thumb_iv;
    public static final int name_tv = R.id.name_tv;
    public static final int index_tv = R.id.index_tv;
    public static final int music_list = R.id.music_list;
    /**
     * EditorItemView fills these four views in order from the clip's four thumbnails, and
     * ClipAdapter finds remove_btn on the same row, so all must be inside view_editor_item.
     */
    public static final int frame1_iv = R.id.frame1_iv;
    public static final int frame2_iv = R.id.frame2_iv;
    public static final int frame3_iv = R.id.frame3_iv;
    public static final int frame4_iv = R.id.frame4_iv;
    public static final int duration_tv = R.id.duration_tv;
    public static final int remove_btn = R.id.remove_btn;

    private Ids() {
    }
}
