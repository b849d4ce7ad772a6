/*
 * Per-frame path: renderFrame stores the packet, and onDrawFrame uses upload() to render it into
 * an offscreen framebuffer of the frame's size, through either the JPEG copy or the YUV
 * conversion, both flipped vertically. It then draws that texture into the current surface with
 * the chosen filter chain and placement()'s matrix. The setters write volatile fields that the GL
 * thread reads at the next draw, so filter, zoom, offset and mirroring apply to the following
 * frame. onSurfaceCreated publishes the current EGL context and forgets old GL handles; a renderer
 * used without it, as the recorder does, leaves the published context alone.
 */
package app.media.video.opengl.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import app.core.camera.render.util.GlUtil;
import app.media.video.opengl.filter.base.Filter;
import app.media.video.opengl.filter.base.FilterInterface;
import app.media.video.opengl.filter.color.PassThroughFilter;
import app.media.video.opengl.filter.type.FilterType;
import app.media.video.opengl.layout.PositionMode;
import app.media.video.opengl.manager.FilterFactory;
import app.snapshot.PhotoCapture;

import com.valdelix.baselibrary.model.DataPacket;

import java.io.File;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the drone's video frames: an I420 frame (width > 0) or a JPEG (width -1) becomes an upright texture, which the
 * FilterType's filter draws into the view, placed by PositionMode and zoom. All methods but the setters and
 * takeSnapshot run on the GL thread.
 */
public class FrameRenderer implements GLSurfaceView.Renderer {

    /** The GL context of the video view, once made; the recorder shares it. */
    public static volatile EGLContext eglContext;

    /**
     * Draws a decoded JPEG texture into the frame's framebuffer; yuv does the same for I420
     * planes.
     */
    private final Filter copy = new PassThroughFilter();
    private final YuvFilter yuv = new YuvFilter();
    /**
     * Filter chain drawn to the screen; replaced whenever filterType changes.
     */
    private FilterInterface filter = FilterFactory.createFilterChain();
    private volatile FilterType filterType = FilterType.SOURCE;
    private volatile PositionMode scaleType = PositionMode.CENTER_INVARIANT;
    private volatile float zoom = 1f;
    private volatile float offsetX;
    private volatile float offsetY;
    private volatile boolean flipped;
    /**
     * True once a viewport size is known; release clears it.
     */
    private volatile boolean ready;
    /**
     * Pending photo target; set from any thread, then taken and cleared on the GL thread.
     */
    private volatile File snapshotFile;

    private DataPacket packet;
    private int viewWidth;
    private int viewHeight;
    private int frameWidth;
    private int frameHeight;
    /**
     * Offscreen target sized to the current frame; entry 0 is bound as the framebuffer and entry 1
     * is the texture that upload returns.
     */
    private int[] frameBuffer;
    /**
     * Texture ids for Y, U and V with I420, or only entry 0 with a JPEG; 0 means not made yet.
     */
    private final int[] planes = new int[3];

    public FrameRenderer(Context context) {
        // One matrix for both upload passes: it mirrors y and leaves x and z as they are.
        float[] flip = new float[16];
        Matrix.setIdentityM(flip, 0);
        Matrix.scaleM(flip, 0, 1f, -1f, 1f);
        copy.setMatrix(flip);
        yuv.setMatrix(flip);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Published for the recorder, which makes its own context that shares this one.
        eglContext = EGL14.eglGetCurrentContext();
        // A new context has none of the old objects.
        frameBuffer = null;
        planes[0] = planes[1] = planes[2] = 0;
        // Rebuilt for the current type because the old chain's GL objects belonged to the lost
        // context.
        filter = FilterFactory.createFilterChain(filterType);
        copy.release();
        yuv.release();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        ready = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Type changes from the setters are applied here, on the GL thread, where the old chain
        // can be released.
        if (filter.getFilterType() != filterType) {
            filter.release();
            filter = FilterFactory.createFilterChain(filterType);
        }
        // Clears the view first; upload then renders offscreen and binds 0 again before the filter
        // draws.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int texture = upload(packet);
        // With no usable frame the view stays black.
        if (texture != 0) {
            // The filter gets the frame size and the view size; placement's matrix does the
            // fitting.
            filter.setSize(frameWidth, frameHeight);
            filter.setViewport(viewWidth, viewHeight);
            filter.setMatrix(placement());
            filter.draw(texture);
        }
        // Read once into a local and cleared, so a request is served only once.
        File file = snapshotFile;
        if (file != null) {
            snapshotFile = null;
            // Captured after the filter has drawn, so the photo shows the filtered, placed picture
            // at view size.
            PhotoCapture.getInstance().captureScreen(file, viewWidth, viewHeight, true);
        }
    }

    /** Turns the packet into an upright RGBA texture of the frame's size; 0 when there is nothing to show. */
    private int upload(DataPacket p) {
        if (p == null || p.getData() == null) {
            return 0;
        }
        byte[] data = p.getData();
        int w = p.getWidth();
        int h = p.getHeight();
        Bitmap bitmap = null;
        // A width of 0 or less marks a JPEG; its size comes from the decoded bitmap.
        if (w <= 0) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return 0;
            }
            w = bitmap.getWidth();
            h = bitmap.getHeight();
        } else if (data.length < w * h * 3 / 2) {
            return 0;
        }
        // Reallocated only when the frame size changes, so a steady stream reuses one framebuffer.
        if (frameBuffer == null || w != frameWidth || h != frameHeight) {
            if (frameBuffer != null) {
                GlUtil.deleteFrameBuffer(frameBuffer[0], frameBuffer[1]);
            }
            frameBuffer = GlUtil.createFrameBuffer(w, h);
            frameWidth = w;
            frameHeight = h;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        if (bitmap != null) {
            // A JPEG reuses the Y plane's texture slot.
            planes[0] = GlUtil.createTexture(planes[0]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // Freed right after the upload, since the pixels now live in the texture.
            bitmap.recycle();
            copy.setViewport(w, h);
            copy.drawTexture(planes[0]);
        } else {
            // Byte alignment, because chroma rows of odd width would otherwise be read as if
            // padded to 4 bytes.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            // Plane starts are Y at 0, U after w*h and V after another (w/2)*(h/2); for 640x480
            // that is 0, 307,200 and 384,000.
            int[] offsets = {0, w * h, w * h + (w / 2) * (h / 2)};
            for (int i = 0; i < 3; i++) {
                int pw = i == 0 ? w : w / 2;
                int ph = i == 0 ? h : h / 2;
                planes[i] = GlUtil.createTexture(planes[i]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, pw, ph, 0, GLES20.GL_LUMINANCE,
                        GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, offsets[i], pw * ph));
            }
            // Shares the array, so YuvFilter binds the textures just made.
            yuv.planes = planes;
            yuv.setViewport(w, h);
            // Draws from the Y texture; YuvFilter binds U and V itself.
            yuv.drawTexture(planes[0]);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameBuffer[1];
    }

    /** Placement of the picture in the view, as PositionMode, zoom, offset and mirroring ask. */
    private float[] placement() {
        float sx = 1f;
        float sy = 1f;
        // Fits inside the view by shrinking one axis; e.g. a 1280x720 frame (1.78) gets sy =
        // 0.5625 in a 1000x1000 view (1.0) and sx = 0.889 in a 2000x1000 view (2.0).
        if (scaleType == PositionMode.CENTER_INVARIANT && viewWidth > 0 && viewHeight > 0) {
            // frameHeight is non-zero here, because placement only runs after upload has returned
            // a texture.
            float frameAspect = frameWidth / (float) frameHeight;
            float viewAspect = viewWidth / (float) viewHeight;
            if (frameAspect > viewAspect) {
                sy = viewAspect / frameAspect;
            } else {
                sx = frameAspect / viewAspect;
            }
        }
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        // Translates before scaling, so the offset is in view units and is not multiplied by zoom.
        Matrix.translateM(m, 0, offsetX, offsetY, 0f);
        // A negative x scale mirrors the picture horizontally about the offset point.
        Matrix.scaleM(m, 0, sx * zoom * (flipped ? -1f : 1f), sy * zoom, 1f);
        return m;
    }

    /**
     * Only the packet is kept; upload reads the size from the packet itself.
     */
    public void renderFrame(DataPacket packet, int width, int height) {
        this.packet = packet;
    }

    public void setFilter(FilterType type) {
        // null falls back to SOURCE.
        filterType = type == null ? FilterType.SOURCE : type;
    }

    public FilterType getFilter() {
        return filterType;
    }

    /** This renderer makes no brightness adjustment. */
    public float getBrightness() {
        return 0f;
    }

    /** This renderer makes no saturation adjustment. */
    public float getSaturation() {
        return 0f;
    }

    public PositionMode getScaleType() {
        return scaleType;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Read at the next draw through placement().
     */
    public void setScale(PositionMode mode, float scale) {
        scaleType = mode;
        zoom = scale;
    }

    /** Moves the picture, in view units (the view spans -1..1). */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public boolean isReady() {
        return ready;
    }

    /** The next drawn frame is saved as a photo to the file. */
    public void takeSnapshot(File file) {
        // Served by the next onDrawFrame, after that frame has been drawn.
        snapshotFile = file;
    }

    /** Drops the frame and a pending photo; the GL objects go with the view's context. */
    public void release() {
        packet = null;
        snapshotFile = null;
        ready = false;
    }

    /** I420 to RGB (BT.601): Y in uTex, U and V in their own textures. */
    private static class YuvFilter extends Filter {

        /**
         * Y, U and V texture ids; set by upload before each draw.
         */
        int[] planes;

        YuvFilter() {
            super("uniform sampler2D uTexU;\nuniform sampler2D uTexV;\n" +
                    "void main(){float y=texture2D(uTex,vTex).r;float u=texture2D(uTexU,vTex).r-.5;" +
                    "float v=texture2D(uTexV,vTex).r-.5;\n" +
                    "gl_FragColor=vec4(clamp(vec3(y+1.402*v,y-.344*u-.714*v,y+1.772*u),0.,1.),1.);}");
        }

        @Override
        protected void onDraw(int program) {
            // U and V go to texture units 1 and 2, named by their sampler uniforms.
            for (int i = 1; i < 3; i++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planes[i]);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, i == 1 ? "uTexU" : "uTexV"), i);
            }
            // Makes unit 0 active again for the Y texture.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }
}
