/*
 * Maps the album's text resources to constants, so the album's dialogs, toasts and titles take
 * their messages and labels from here.
 */
package album.core;

import com.maginon.maginonairgps.R;

/** The album's texts. */
public final class StringIds {
    public static final int noItemSelected = R.string.album_no_item_selected;
    public static final int DELETE_TITLE = R.string.album_delete_title;
    public static final int DELETE_MESSAGE = R.string.album_delete_message;
    public static final int CONFIRM = R.string.album_confirm;
    public static final int CANCEL = R.string.album_cancel;
    public static final int DELETE = R.string.album_delete;
    public static final int DELETE_FAILED = R.string.album_delete_failed;
    public static final int DOWNLOAD_FAILED = R.string.album_download_failed;
    public static final int NOT_DOWNLOADED_TITLE = R.string.album_not_downloaded_title;
    public static final int NOT_DOWNLOADED_MESSAGE = R.string.album_not_downloaded_message;
    /**
     * This is a string array resource, not a single string, so read it as an array rather than
     * with getText or getString.
     */
    public static final int TABS = R.array.album_tabs;
    public static final int PHOTO = R.string.album_photo;
    public static final int VIDEO = R.string.album_video;
}
