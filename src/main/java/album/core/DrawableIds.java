/*
 * Re-exports four drawable resource ids from the app's generated R class as constants in the album
 * package.
 */
package album.core;

import com.maginon.maginonairgps.R;

/** The album's icons. */
public final class DrawableIds {
    public static final int DOWNLOAD = R.drawable.album_ic_download;
    public static final int DOWNLOADED = R.drawable.album_ic_downloaded;
    public static final int EMPTY = R.drawable.album_ic_empty;
    public static final int PLACEHOLDER = R.drawable.album_placeholder;
}
