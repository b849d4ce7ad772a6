/*
 * Is a thin front over RemoteFiles for photos. loadPhotos asks, on the request thread, for page 1
 * with size 0, meaning every photo, and posts the list to the main thread. download saves into
 * AlbumConfig.storagePath under the remote file's name.
 */
package album.core.util;

import album.core.callback.VideoLoadCallbacks;
import album.core.model.AlbumConfig;
import album.core.model.VideoItem;

import java.util.List;

/** The photos on the drone's SD card: the whole list, download into the album, delete. */
public class PhotoRepository {

    public static void loadPhotos(final VideoLoadCallbacks.ListCallback callback) {
        RemoteFiles.execute(generation -> {
            final List<VideoItem> items = RemoteFiles.list("photo", 1, 0, AlbumConfig.storagePath);
            RemoteFiles.post(generation, () -> callback.onSuccess(items));
        }, callback::onFailure);
    }

    public static void download(String remotePath, VideoLoadCallbacks.DownloadCallback callback) {
        RemoteFiles.download(remotePath, AlbumConfig.storagePath, callback);
    }

    public static void delete(String remotePath, VideoLoadCallbacks.DeleteCallback callback) {
        RemoteFiles.delete(remotePath, callback);
    }
}
