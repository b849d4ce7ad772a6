/*
 * Holds the resource ids of views the album finds with findViewById, so its fragments, viewers,
 * list items, pager pages and dialogs share one set of names with the layouts.
 */
package album.core;

import com.maginon.maginonairgps.R;

/** The view ids the album looks up. */
public final class ViewIds {
    /**
     * The camel-case ids serve the list fragments: the grid, its empty view and image, and the
     * pull-to-refresh layout. The upper-case ids below serve the viewers, items and dialogs.
     */
    public static final int recyclerView = R.id.album_recycler_view;
    public static final int emptyView = R.id.album_empty_view;
    public static final int emptyImage = R.id.album_empty_image;
    public static final int refreshLayout = R.id.album_refresh_layout;
    public static final int VIEW_PAGER = R.id.album_view_pager;
    public static final int INDEX_TEXT = R.id.album_index_text;
    public static final int BACK_BUTTON = R.id.album_back_button;
    public static final int TOP_BAR = R.id.album_top_bar;
    public static final int BOTTOM_BAR = R.id.album_bottom_bar;
    public static final int DOWNLOAD_BUTTON = R.id.album_download_button;
    public static final int DELETE_BUTTON = R.id.album_delete_button;
    public static final int SHARE_BUTTON = R.id.album_share_button;
    public static final int TITLE_TEXT = R.id.album_title_text;
    public static final int PHOTO_VIEW = R.id.album_photo_view;
    public static final int INFO_BUTTON = R.id.album_info_button;
    public static final int SELECT_BUTTON = R.id.album_select_button;
    public static final int SELECT_ALL_BUTTON = R.id.album_select_all_button;
    public static final int TABS = R.id.album_tabs;
    public static final int PAGE_CONTAINER = R.id.album_page_container;
    public static final int VIDEO_VIEW = R.id.album_video_view;
    public static final int PREVIOUS_BUTTON = R.id.album_previous_button;
    public static final int NEXT_BUTTON = R.id.album_next_button;
    /**
     * THUMBNAIL and MARK are the picture and play mark of a video pager page; PROGRESS and LABEL
     * are the bar and percent text of the download dialog.
     */
    public static final int THUMBNAIL = R.id.album_thumbnail;
    public static final int CHECK = R.id.album_check;
    public static final int LABEL = R.id.album_label;
    public static final int MARK = R.id.album_mark;
    public static final int PROGRESS = R.id.album_progress;
}
