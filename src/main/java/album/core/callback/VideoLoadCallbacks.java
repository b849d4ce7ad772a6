/*
 * Groups the listeners that the remote album's requests answer through: a count, a list of items,
 * a download with percent progress and the saved file, and a delete.
 */
package album.core.callback;

import album.core.model.VideoItem;

import java.io.File;
import java.util.List;

/** Results of the remote album's requests, delivered on the main thread. */
public interface VideoLoadCallbacks {

    interface CountCallback {
        void onSuccess(int count);

        void onFailure();
    }

    interface ListCallback {
        void onSuccess(List<VideoItem> data);

        void onFailure();
    }

    interface DownloadCallback {
        void onProgress(int progress);

        void onSuccess(File dest);

        void onFailure();
    }

    interface DeleteCallback {
        void onSuccess();

        void onFailure();
    }
}
