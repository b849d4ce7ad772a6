/*
 * Callbacks for a percent of progress, a loaded bitmap and completion.
 */
package app.activity.lifecycle;

import android.graphics.Bitmap;

public interface BitmapLoadListener {

    void onProgress(int percent);

    void onBitmapLoaded(Bitmap bitmap);

    void onComplete();

}
