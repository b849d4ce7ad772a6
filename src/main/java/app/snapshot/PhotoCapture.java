/*
 * Turns a GL frame into a saved photo. captureScreen reads the current framebuffer into a Bitmap
 * and passes it, with a file path, to SnapshotManager. That manager's worker thread reports back
 * through the single ImageSaveListener held here. The listener either writes the local bitmap
 * (onBitmapSaved) or decodes a remote original (onBytesSaved), optionally filters and scales it,
 * watermarks it, writes a JPEG to the path and refreshes the gallery. Every call to the outside
 * listener is posted to the main looper, so the worker thread never calls it directly.
 */
package app.snapshot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.Looper;

import app.core.camera.config.ImageSize;
import app.activity.lifecycle.BitmapLoadListener;
import app.activity.lifecycle.DoneCallback;
import app.activity.lifecycle.ImageSaveListener;
import app.media.video.opengl.filter.type.FilterType;
import app.core.camera.render.util.GlUtil;
import app.media.video.opengl.layout.PositionMode;

import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PhotoCapture {

    /**
     * Created lazily by getInstance, so the settings and listeners below persist on this one
     * object from one capture to the next.
     */
    private static PhotoCapture instance;

    /**
     * When true, a remote original is scaled to ImageSize before saving; the local fallback in
     * onBitmapSaved is always scaled.
     */
    private boolean resize;

    /**
     * Affects only the remote-original path: when true, the filter and placement fields below are
     * handed to SnapshotHelper.applyEffect.
     */
    private boolean applyEffect;
    private FilterType filterType;
    private PositionMode positionMode;
    private float scale;
    private float offsetX;
    private float offsetY;
    private Watermark watermark;

    /**
     * Receives preview, progress and completion, always on the main thread.
     */
    private BitmapLoadListener listener;
    private DoneCallback doneCallback;

    private PhotoCapture() {
        setDefaults();
    }

    private void setDefaults() {
        this.resize = false;
        this.applyEffect = false;
        this.filterType = FilterType.SOURCE;
        this.positionMode = PositionMode.CENTER_VARIABLE;
        this.scale = 1.0f;
    }

    public static PhotoCapture getInstance() {
        if (instance == null) instance = new PhotoCapture();
        return instance;
    }

    /**
     * 拍照回调
     */
    private final ImageSaveListener callback = new ImageSaveListener() {

        @Override
        public void onBitmap(final Bitmap bitmap) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapLoaded(bitmap);
                    }
                });
            }
        }

        @Override
        public void onProgress(final int progress) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(progress);
                    }
                });
            }
        }

        @Override
        public void onBitmapSaved(Bitmap bitmap, String path) {
            // The local bitmap is always brought to ImageSize here, whatever resize says.
            bitmap = ImageUtils.scale(bitmap, ImageSize.width, ImageSize.height);
            try {
                Bitmap watermarked = ImageUtils.addWatermark(bitmap, watermark);
                FileOutputStream fos = new FileOutputStream(path);
                // Saves as a quality-100 JPEG. If opening or writing the file throws, the error is
                // only printed, and the gallery refresh and completion below still run.
                watermarked.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                watermarked.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileUtils.refreshGallery(path);
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is forced to 100 because this path can follow a partial remote
                        // transfer or no transfer at all.
                        listener.onProgress(100);
                        listener.onComplete();
                    }
                });
            }
        }

        @Override
        public void onBytesSaved(byte[] bytes, String path) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            FileLogger.log("拍照原图分辨率:"+bitmap.getWidth()+"x"+bitmap.getHeight());
            if (applyEffect) {
                bitmap = SnapshotHelper.applyEffect(bitmap, filterType, positionMode, scale, offsetX, offsetY);
            }

            if (resize) bitmap = ImageUtils.scale(bitmap, ImageSize.width, ImageSize.height);

            try {
                Bitmap watermarked = ImageUtils.addWatermark(bitmap, watermark);
                FileOutputStream fos = new FileOutputStream(path);
                watermarked.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                watermarked.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileUtils.refreshGallery(path);
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete();
                    }
                });
            }
        }
    };

    /**
     * 保存图像
     *
     * @param image 图像
     * @param path  路径
     */
    private void save(Bitmap image, String path) {
        SnapshotManager.getInstance().init();
        SnapshotManager.getInstance().setPath(path);
        SnapshotManager.getInstance().setBitmap(image);
        SnapshotManager.getInstance().setListener(callback);
        SnapshotManager.getInstance().start();
        // onDone is posted as soon as the worker thread starts, before any file is written; the
        // finished file is signalled later through listener.onComplete.
        if (doneCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doneCallback.onDone();
                }
            });
        }
    }

    public void captureScreen(File file, int width, int height, boolean flipVertically) {
        String path = file.getPath();
        Bitmap bitmap;

        // Uses four bytes per RGBA pixel, e.g. 1920x1080 needs 8,294,400 bytes. glReadPixels reads
        // from the GL context current on the calling thread, so this must run on the render
        // thread.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        pixels.order(ByteOrder.LITTLE_ENDIAN);

        GLES30.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, pixels);
        GlUtil.checkError("glReadPixels");

        // copyPixelsFromBuffer reads from the buffer's position, so it is put back at zero first.
        pixels.rewind();

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.copyPixelsFromBuffer(pixels);

        // glReadPixels returns rows starting at the lower-left corner, so the picture arrives
        // upside down; the 180 degree turn followed by a horizontal mirror amount to a vertical
        // flip.
        if (flipVertically) {
            bitmap = ImageUtils.rotate(bitmap, 180);
            bitmap = ImageUtils.flipHorizontal(bitmap);
        }

        save(bitmap, path);
    }

    public void setDoneCallback(DoneCallback doneCallback) {
        this.doneCallback = doneCallback;
    }

    public void setListener(BitmapLoadListener listener) {
        this.listener = listener;
    }

    public void setResize(boolean resize) {
        this.resize = resize;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }

}
