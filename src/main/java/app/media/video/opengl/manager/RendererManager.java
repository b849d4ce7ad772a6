/*
 * Binds one GLSurfaceView and its FrameRenderer and passes settings and incoming frames on to
 * them. The filter and each frame are posted to the GL thread with queueEvent and followed by
 * requestRender, because bindRenderer puts the view in render-when-dirty mode. The getters and the
 * scale, flip and snapshot calls go straight to the renderer on the caller's thread, and the
 * getters return fixed defaults while no renderer is attached. renderFrame also hands each packet
 * to RecordManager and stores its size in PlayInfo.
 */
package app.media.video.opengl.manager;

import android.content.Context;
import android.opengl.GLSurfaceView;

import app.media.video.opengl.filter.type.FilterType;
import app.media.video.opengl.renderer.FrameRenderer;
import app.media.video.opengl.layout.PositionMode;

import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.PlayInfo;

import java.io.File;

public class RendererManager {

    private Context context;
    private GLSurfaceView glSurfaceView;
    private FrameRenderer renderer;

    /**
     * Written on the caller's thread and read by the queued GL runnable.
     */
    private DataPacket lastPacket;

    /**
     * Stored before the renderer check. The runnable reads this field when it runs, so of two
     * quick calls, the later type is the one applied.
     */
    private FilterType filterType;

    private static RendererManager instance;
    private String TAG = "RendererManager";

    /**
     * renderFrame drops frames while this is false.
     */
    private boolean ready = true;

    private RendererManager() {
    }

    public static RendererManager getInstance() {
        if (instance == null) {
            instance = new RendererManager();
        }
        return instance;
    }

    public void setFilter(FilterType type) {
        this.filterType = type;
        if (renderer == null) {
            return;
        }
        // The view is taken now: release may clear the field before the event runs.
        final GLSurfaceView view = glSurfaceView;
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setFilter(filterType);
                view.requestRender();
            }
        });

    }

    public FilterType getFilter() {
        // SOURCE without a renderer keeps hasEffect false until a renderer is attached.
        FilterType ret = FilterType.SOURCE;

        if (renderer != null) {
            ret = renderer.getFilter();
        }

        return ret;
    }

    public float getBrightness() {
        float ret = 0.f;
        if (renderer == null) {
            return ret;
        }
        ret = renderer.getBrightness();
        return ret;
    }

    public float getSaturation() {
        float ret = 0.f;
        if (renderer == null) {
            return ret;
        }
        ret = renderer.getSaturation();
        return ret;
    }

    public PositionMode getScaleType() {
        PositionMode ret = PositionMode.CENTER_INVARIANT;
        if (renderer == null) {
            return ret;
        }
        ret = renderer.getScaleType();
        return ret;
    }

    public float getZoom() {
        float ret = 1.f;
        if (renderer == null) {
            return ret;
        }
        ret = renderer.getZoom();
        return ret;
    }

    public void bindRenderer(GLSurfaceView glSurface, FrameRenderer frameRenderer) {
        // The client version must be set before setRenderer. Version 2 requests an OpenGL ES 2.0
        // context.
        glSurface.setEGLContextClientVersion(2);
        glSurface.setRenderer(frameRenderer);
        // With render-when-dirty, the view draws only when requestRender is called, which is why
        // setFilter and renderFrame call it.
        glSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        attachRenderer(glSurface, frameRenderer);
    }

    /** Draws into a view whose renderer bindRenderer has set before, without setting it again. */
    public void attachRenderer(GLSurfaceView glSurface, FrameRenderer frameRenderer) {
        glSurfaceView = glSurface;
        renderer = frameRenderer;
        // Publishes the view's Context through AppContext for other code to read.
        context = glSurfaceView.getContext();
        AppContext.context = context;
    }

    public boolean hasEffect() {
        // Compares each value against the default its getter returns without a renderer. For
        // example, no renderer gives SOURCE, 1, 0 and 0, so the result is false; a zoom of 1.5
        // alone makes it true.
        return getFilter() != FilterType.SOURCE ||
                getZoom() != 1.0f ||
                getBrightness() != 0.f ||
                getSaturation() != 0.f;
    }

    public boolean isReady() {
        boolean ret = false;
        if (renderer == null) {
            return ret;
        }
        ret = renderer.isReady();
        return ret;
    }

    public void takeSnapshot(File file) {
        if (renderer == null) {
            return;
        }
        renderer.takeSnapshot(file);
    }

    public void release() {
        if (renderer != null) {
            renderer.release();
        }
        if (glSurfaceView != null) {
            glSurfaceView = null;
        }
        // After this, the next getInstance call builds a new manager with no view or renderer
        // bound.
        instance = null;
    }

    public void renderFrame(final DataPacket packet) {

        if (renderer == null) {
            return;
        }
        if (!ready) {
            return;
        }
        if (packet == null) {
            return;
        }
        // Stored before posting so the runnable draws the newest packet.
        lastPacket = packet;
        // The record path gets every packet synchronously, even when several display draws are
        // folded into one. It has no effect until RecordManager.startThread has run.
        RecordManager.getInstance().sendRecordFrame(packet);

        setPlayInfoSize(lastPacket.getWidth(), lastPacket.getHeight());
        final GLSurfaceView view = glSurfaceView;
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Reads lastPacket once when the runnable runs, so it draws the newest packet stored
                // by then, which may not be the one passed in, with that packet's own size.
                DataPacket newest = lastPacket;
                renderer.renderFrame(newest, newest.getWidth(), newest.getHeight());
                view.requestRender();
            }
        });
    }

    public void setPlayInfoSize(int width, int height) {
        PlayInfo.frameWidth = width;
        PlayInfo.frameHeight = height;
    }

    /**
     * Called on the caller's thread, not through queueEvent, so it is not ordered with draws that
     * are already queued.
     */
    public void setScale(PositionMode mode, float scale) {
        if (renderer == null) {
            return;
        }
        renderer.setScale(mode, scale);
    }

    public void setFlipped(boolean flipped) {
        if (renderer == null) {
            return;
        }
        renderer.setFlipped(flipped);
    }

}
