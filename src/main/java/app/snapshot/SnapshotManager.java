/*
 * Single access point to the current SnapshotWorker: init replaces the worker, the setters forward
 * path, bitmap and listener to it, and start launches its thread.
 */
package app.snapshot;

import android.graphics.Bitmap;

import app.activity.lifecycle.ImageSaveListener;

import com.valdelix.baselibrary.utils.LogUtils;

public class SnapshotManager {

    private static SnapshotManager instance;

    private SnapshotWorker worker;

    private SnapshotManager() {

    }

    public static SnapshotManager getInstance() {
        if (instance == null) instance = new SnapshotManager();
        return instance;
    }

    /**
     * Must come first: setters called before it are silently dropped, and each call discards the
     * previous worker with its settings.
     */
    public void init() {
        worker = new SnapshotWorker();
    }

    public void setListener(ImageSaveListener listener) {
        if (worker == null) return;
        worker.setListener(listener);
    }

    public void setPath(String path) {
        if (worker == null) return;
        worker.setPath(path);
    }

    public void setBitmap(Bitmap bitmap) {
        if (worker == null) return;
        worker.setBitmap(bitmap);
    }

    public void start() {
        if (worker == null) {
            LogUtils.debug("未初始化");
        } else {
            worker.start();
        }
    }
}
