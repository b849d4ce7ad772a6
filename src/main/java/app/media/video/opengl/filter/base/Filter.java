/*
 * Each instance wraps one GLES program built from a shared vertex shader and HEADER plus a
 * subclass's fragment body. drawTexture() binds the texture to unit 0, sets the texel step from
 * setSize() and the vertex matrix from setMatrix(), then applies the viewport from setViewport().
 * onDraw() adds uniforms, and a four-vertex strip covering clip space is drawn. Setter state
 * persists across draws. release() deletes the program, and the next draw rebuilds it.
 */
package app.media.video.opengl.filter.base;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.core.camera.render.util.GlUtil;

import java.nio.FloatBuffer;

/**
 * A GLES 2 filter: draws a texture over the full target through one fragment shader. Subclasses give the shader body
 * (it sees HEADER: vTex, uTex, uTexel = one texel of the input). The program is made
 * lazily on the GL thread at the first draw.
 */
public class Filter {

    /**
     * Prefixed to every fragment body; dot(rgb, LUMA) gives the grey level used by several
     * filters.
     */
    protected static final String HEADER = "precision mediump float;\nvarying vec2 vTex;\nuniform sampler2D uTex;\n"
            + "uniform vec2 uTexel;\nconst vec3 LUMA=vec3(.299,.587,.114);\n";
    private static final String VERTEX = "attribute vec4 aPos;\nattribute vec2 aTex;\nuniform mat4 uMatrix;\n"
            + "varying vec2 vTex;\nvoid main(){gl_Position=uMatrix*aPos;vTex=aTex;}";
    /**
     * Interleaved x, y, u, v per vertex in strip order: clip-space corners paired with texture
     * corners from (0,0) to (1,1).
     */
    private static final FloatBuffer QUAD = GlUtil.floatBuffer(-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1);

    private final String fragment;
    /**
     * Identity until setMatrix is called; uploaded column-major without transpose.
     */
    private final float[] matrix = new float[16];
    private int program;
    /**
     * Both start at 1 and setSize clamps to 1, so 1/width in uTexel never divides by zero.
     */
    private int width = 1;
    private int height = 1;
    /**
     * 0 until setViewport is called; with a 0 x 0 viewport nothing is drawn.
     */
    private int viewWidth;
    private int viewHeight;

    public Filter(String fragment) {
        this.fragment = HEADER + fragment;
        Matrix.setIdentityM(matrix, 0);
    }

    public void setSize(int width, int height) {
        this.width = Math.max(width, 1);
        this.height = Math.max(height, 1);
    }

    public void setViewport(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setMatrix(float[] m) {
        // Copied in, so the caller may reuse its array; m needs at least 16 entries.
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /**
     * Draws the texture through this filter into the bound framebuffer.
     */
    public void drawTexture(int texture) {
        if (program == 0) {
            // Built here rather than in the constructor, so constructing a filter needs no GL
            // context; 0 marks not built.
            program = GlUtil.createProgram(VERTEX, fragment);
        }
        GLES20.glUseProgram(program);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
        // setSize(1920, 1080) gives uTexel (1/1920, 1/1080), one input pixel in texture units.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uTexel"), 1f / width, 1f / height);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        // Runs after the standard uniforms, so a subclass can override any of them.
        onDraw(program);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        QUAD.position(0);
        // A stride of 16 bytes is four floats per vertex; position 2 offsets the texture pair by
        // two floats.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        QUAD.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tex);
        GlUtil.checkError("Filter.draw");
    }

    /** Sets a subclass's own uniforms and textures; the program is in use. */
    protected void onDraw(int program) {
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            // Reset to 0 so the next draw rebuilds the program.
            program = 0;
        }
    }
}
