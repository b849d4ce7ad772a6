/*
 * Static entry points for the album's drone-video screens, each passing its work to RemoteFiles.
 * loadVideoCount and loadVideos run a background job that is given a generation value, and they
 * post their result back tagged with that generation rather than calling the callback directly.
 * download and delete pass straight through, with downloads landing in AlbumConfig.storagePath.
 */
package album.core.util;

import album.core.callback.VideoLoadCallbacks;
import album.core.model.AlbumConfig;
import album.core.model.VideoItem;

import java.util.List;

/** The videos on the drone's SD card: count, pages, download into the album, delete. */
public class VideoRepository {

    public static void loadVideoCount(final VideoLoadCallbacks.CountCallback callback) {
        RemoteFiles.execute(generation -> {
            // The count arrives as text; trim drops surrounding whitespace before parsing, and a
            // reply that is not a whole number makes parseInt throw inside the job.
            final int count = Integer.parseInt(RemoteFiles.text(RemoteFiles.COUNT, "video").trim());
            RemoteFiles.post(generation, () -> callback.onSuccess(count));
        }, callback::onFailure);
    }

    /** Page pageIndex (from 1) of pageSize videos, newest first. */
    public static void loadVideos(final int pageIndex, final int pageSize, final VideoLoadCallbacks.ListCallback callback) {
        RemoteFiles.execute(generation -> {
            final List<VideoItem> items = RemoteFiles.list("video", pageIndex, pageSize, AlbumConfig.storagePath);
            RemoteFiles.post(generation, () -> callback.onSuccess(items));
        }, callback::onFailure);
    }

    public static void download(String remotePath, VideoLoadCallbacks.DownloadCallback callback) {
        // Saves into AlbumConfig.storagePath, the same folder loadVideos passes when listing
        // pages.
        RemoteFiles.download(remotePath, AlbumConfig.storagePath, callback);
    }

    public static void delete(String remotePath, VideoLoadCallbacks.DeleteCallback callback) {
        RemoteFiles.delete(remotePath, callback);
    }

    /** Pending requests are dropped and their callbacks no longer run. */
    public static void release() {
        RemoteFiles.release();
    }
}
