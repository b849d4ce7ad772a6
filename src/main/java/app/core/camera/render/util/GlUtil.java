/*
 * Static GLES 2 helpers: direct float buffers for vertex data, programs built from shader source,
 * textures, and framebuffers backed by a texture. Failures are only logged under the tag GlUtil
 * and never thrown, so callers get ids back whether or not a GL step worked. Every method calls GL
 * and so needs a context current on the calling thread.
 */
package app.core.camera.render.util;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES 2 helpers shared by the filters, the video view, the recorder and the photo path.
 */
public final class GlUtil {

    private static final String TAG = "GlUtil";

    private GlUtil() {
    }

    public static FloatBuffer floatBuffer(float... values) {
        // Direct and in native byte order, as GL vertex pointers need; 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds to 0 so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /** Logs the error GL reports, if any. */
    public static void checkError(String op) {
        // Reads and clears one error flag; any further errors stay pending for the next call.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static int createProgram(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertex));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is only logged; the program id is still returned.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
        }
        // Returned even if compilation failed; the failure then also shows up at link.
        return shader;
    }

    /**
     * Returns the texture if it is one, else a new linear-filtered, edge-clamped texture.
     */
    public static int createTexture(int texture) {
        // Reuses a live texture id, e.g. createTexture(5) returns 5 while 5 still names a texture;
        // 0 or a dead id gets a new one, and the reuse branch binds nothing.
        if (texture != 0 && GLES20.glIsTexture(texture)) {
            return texture;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        // The new texture is left bound to GL_TEXTURE_2D, so callers can fill it right after.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    /** An RGBA texture of the size with a framebuffer drawing into it: {framebuffer, texture}. */
    public static int[] createFrameBuffer(int width, int height) {
        int texture = createTexture(0);
        // null data allocates storage without filling it; 4 bytes per pixel, e.g. 1280×720 takes
        // 3,686,400 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        // Rebinds the default framebuffer so later drawing does not go into the new texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return new int[]{fb[0], texture};
    }

    public static void deleteFrameBuffer(int frameBuffer, int texture) {
        // Both ids are needed, because deleting a framebuffer does not delete the texture attached
        // to it.
        GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }
}
