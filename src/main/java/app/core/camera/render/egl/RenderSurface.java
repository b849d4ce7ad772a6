/*
 * Wraps one EGL surface made on a RenderContext's display and config: either a pbuffer of a given
 * size or a window surface on a native window object. A caller runs start() to make it current on
 * its thread, draws, and then either calls swap() to present with a time stamp or capture() to
 * read it back as a Bitmap. stop() unbinds and destroys the surface. width and height set the
 * pbuffer size and the area capture reads.
 */
package app.core.camera.render.egl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.valdelix.baselibrary.utils.ImageUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A surface of a RenderContext: an off-screen pbuffer of a size, or a window (e.g. an encoder's input surface).
 */
public class RenderSurface {

    private final RenderContext context;
    private final EGLSurface surface;
    private final int width;
    private final int height;

    public RenderSurface(RenderContext context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        surface = EGL14.eglCreatePbufferSurface(context.display, context.config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
    }

    public RenderSurface(RenderContext context, Object window, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        // width and height are not passed to EGL here, since the window sets its own size; they
        // must match it for capture to read the right area.
        surface = EGL14.eglCreateWindowSurface(context.display, context.config, window, new int[]{EGL14.EGL_NONE}, 0);
    }

    /** Makes this surface and its context current on the calling thread. */
    public void start() {
        EGL14.eglMakeCurrent(context.display, surface, surface, context.context);
    }

    /** Shows what was drawn (for a window surface, hands the frame on with the time stamp). */
    public void swap(long timeNanos) {
        // Stamps the frame with its presentation time, e.g. for an encoder input; it has to come
        // before the swap.
        android.opengl.EGLExt.eglPresentationTimeANDROID(context.display, surface, timeNanos);
        EGL14.eglSwapBuffers(context.display, surface);
    }

    /** What the surface holds now, top row first. */
    public Bitmap capture() {
        // 4 bytes per RGBA pixel, e.g. a 1920×1080 surface needs 8,294,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Reads from whatever surface is current on this thread, so start() must have been called
        // on this one.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // GL_RGBA bytes go straight into ARGB_8888, whose in-memory byte order is also R, G, B, A.
        bitmap.copyPixelsFromBuffer(pixels);
        // GL rows start at the bottom: turned and mirrored, as PhotoCapture does
        return ImageUtils.flipHorizontal(ImageUtils.rotate(bitmap, 180));
    }

    public void stop() {
        EGL14.eglMakeCurrent(context.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        // Unbinding first lets the surface be destroyed right away; the context stays usable for
        // other surfaces.
        EGL14.eglDestroySurface(context.display, surface);
    }
}
