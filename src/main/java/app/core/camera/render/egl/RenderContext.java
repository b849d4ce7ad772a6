/*
 * Creates an EGL display, a config with 8 bits per RGBA channel that suits pbuffer and window
 * surfaces and is marked recordable, and a GLES 2 context that can share objects with another
 * context. RenderSurface reads the package-private fields to create and bind its surfaces. release
 * unbinds the context, destroys it and terminates the display.
 */
package app.core.camera.render.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * An EGL display and GLES 2 context of its own, for drawing off screen (photos, the recorder).
 */
public class RenderContext {

    /**
     * Android's EGL_RECORDABLE_ANDROID attribute, which EGL14 does not define; requesting it picks
     * a config whose window surfaces can feed a video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    final EGLDisplay display;
    final EGLConfig config;
    final EGLContext context;

    public RenderContext() {
        this(EGL14.EGL_NO_CONTEXT);
    }

    /** A context sharing textures with the given one (or none). */
    public RenderContext(EGLContext shared) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor versions land in version[0] and version[1] and are not used further.
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT | EGL14.EGL_WINDOW_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is taken.
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
        config = configs[0];
        // null is accepted and treated as no sharing.
        context = EGL14.eglCreateContext(display, config, shared == null ? EGL14.EGL_NO_CONTEXT : shared,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
    }

    public void release() {
        // Detached first, because EGL defers destroying a context that is still current.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
    }
}
