/*
 * Static controls that apply each filter and zoom change to both the renderer and the recorder, so
 * a running recording matches the picture. toggle switches between the split-screen filter and the
 * filter in use before it. capturePhoto sets ImageSize and then asks the renderer for a snapshot.
 * startCapture builds the recorder from the renderer's current filter, scale and zoom and the
 * PlayInfo frame size, and releases it on stop. vrEnabled and recording are process-wide flags.
 */
package app.activity.vr;

import android.app.Activity;

import app.activity.lifecycle.DoneCallback;
import app.activity.lifecycle.StateListener;
import app.activity.lifecycle.TaskCallback;
import app.core.camera.config.ImageSize;
import app.media.video.opengl.encoder.VideoEncoder.RecordConfig;
import app.media.video.opengl.filter.type.FilterType;
import app.media.video.opengl.layout.PositionMode;
import app.media.video.opengl.manager.RecordManager;
import app.media.video.opengl.manager.RendererManager;
import app.media.video.opengl.renderer.FrameRenderer;
import app.snapshot.PhotoCapture;

import com.core.app.base.AppContext;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.FileUtils;

/**
 * What the flight screens do with the live picture: filter, zoom, VR split screen, photo and recording.
 */
public final class VrManager {

    /**
     * Frame rate passed to initRecorder.
     */
    private static final int FRAME_RATE = 25;
    /**
     * Bit rate passed to initRecorder together with FRAME_RATE.
     */
    private static final int BIT_RATE = 4000000;

    private static boolean vrEnabled;
    /**
     * Filter restored when split screen is turned off; SOURCE until the first toggle.
     */
    private static FilterType filterBeforeVr = FilterType.SOURCE;
    private static boolean recording;

    private VrManager() {
    }

    public static void applyFilter(FilterType type) {
        RendererManager.getInstance().setFilter(type);
        RecordManager.getInstance().changeFilter(type);
    }

    public static void applyPosition(PositionMode mode, float zoom) {
        RendererManager.getInstance().setScale(mode, zoom);
        RecordManager.getInstance().setScaleMode(mode, zoom);
    }

    /** Switches the split-screen (VR glasses) view on or off. */
    public static void toggle(StateListener listener) {
        // Flips on every call, so on and off calls strictly alternate.
        vrEnabled = !vrEnabled;
        if (vrEnabled) {
            // Saved before switching so that turning VR off returns to the chosen filter, e.g.
            // ANTIQUE, then SPLITSCREEN, then ANTIQUE again.
            filterBeforeVr = RendererManager.getInstance().getFilter();
            applyFilter(FilterType.SPLITSCREEN);
            listener.onStart();
        } else {
            applyFilter(filterBeforeVr);
            listener.onStop();
        }
    }

    /**
     * Takes a photo of the next drawn frame at the pixel size given; PhotoCapture saves it (with the drone's original
     * where the module gives one) into the app's storage and calls done.
     */
    public static void capturePhoto(Activity activity, MediaPixel pixel, DoneCallback done) {
        // The static photo size is set before the snapshot is requested.
        ImageSize.set(pixel);
        // Installed before takeSnapshot, so the callback is already in place when PhotoCapture
        // finishes.
        PhotoCapture.getInstance().setDoneCallback(done);
        RendererManager.getInstance().takeSnapshot(FileUtils.createImageFile(AppContext.storagePath));
    }

    /** record true starts an mp4 of the live picture (with the microphone when withAudio), false stops it. */
    public static void startCapture(Activity activity, boolean record, boolean withAudio, TaskCallback callback) {
        RecordManager manager = RecordManager.getInstance();
        if (record) {
            // A second start while recording does nothing and calls no callback.
            if (recording) {
                return;
            }
            // Needs a known frame size; without one, onError is called and no state changes.
            if (PlayInfo.frameWidth <= 0 || PlayInfo.frameHeight <= 0) {
                callback.onError(new IllegalStateException("no video"));
                return;
            }
            // Set before the recorder starts, so a repeated start is ignored at once.
            recording = true;
            manager.startThread();
            manager.setOutputPath(FileUtils.createGlVideoPath(AppContext.storagePath));
            manager.setAudioRecording(withAudio);
            // Copies the live filter, scale mode and zoom so the recording starts out matching the
            // screen; later changes reach it through applyFilter and applyPosition.
            manager.applyFilter(RendererManager.getInstance().getFilter());
            manager.setScaleMode(RendererManager.getInstance().getScaleType(), RendererManager.getInstance().getZoom());
            // The encoder size is the incoming frame size, not the view size.
            manager.initRecorder(FRAME_RATE, BIT_RATE, new RecordConfig(PlayInfo.frameWidth, PlayInfo.frameHeight));
            // Hands the recorder FrameRenderer's EGL context.
            manager.startRecording(FrameRenderer.eglContext);
            callback.onStart();
        } else if (recording) {
            recording = false;
            manager.release();
            callback.onFinish();
        }
    }
}
