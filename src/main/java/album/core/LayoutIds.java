/*
 * Gathers the album's layout resource ids from the app's generated R class in one place, so album
 * code inflates its fragments, viewer screens, list items, pager pages, toast and dialog through
 * these constants.
 */
package album.core;

import com.maginon.maginonairgps.R;

/** The album's layouts. */
public final class LayoutIds {
    public static final int FRAGMENT_LOCAL = R.layout.album_fragment_local;
    public static final int FRAGMENT_REMOTE = R.layout.album_fragment_remote;
    public static final int ACTIVITY_REMOTE_SHOW = R.layout.album_activity_remote_show;
    public static final int ACTIVITY_SHOW_PHOTO = R.layout.album_activity_show_photo;
    public static final int ACTIVITY_SHOW_VIDEO = R.layout.album_activity_show_video;
    public static final int ACTIVITY_MEDIA = R.layout.album_activity_media;
    /**
     * The custom toast constant points at the downloaded-toast layout.
     */
    public static final int TOAST_CUSTOM = R.layout.album_toast_downloaded;
    public static final int ITEM_DATE = R.layout.album_item_date;
    public static final int ITEM_MEDIA = R.layout.album_item_media;
    public static final int PAGE_MEDIA = R.layout.album_page_media;
    public static final int DIALOG_DOWNLOAD = R.layout.album_dialog_download;
}
