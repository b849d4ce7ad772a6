/*
 * Reports a progress percent and a bitmap, plus the saved path for either a bitmap or raw bytes.
 */
package app.activity.lifecycle;

import android.graphics.Bitmap;

public interface ImageSaveListener {
    void onProgress(int percent);

    void onBitmap(Bitmap bitmap);

    void onBitmapSaved(Bitmap bitmap, String path);

    void onBytesSaved(byte[] bitmapBytes, String path);
}
