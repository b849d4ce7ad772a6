/*
 * A PassThroughFilter that owns a source texture and an offscreen framebuffer. load uploads a
 * bitmap into a new texture and records the size. init creates the framebuffer once and sets a
 * vertical-flip matrix. draw renders an input texture through that matrix into the framebuffer and
 * returns its texture.
 */
package app.core.camera.render.filter.frame;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import app.core.camera.render.util.GlUtil;
import app.media.video.opengl.filter.color.PassThroughFilter;

/**
 * A picture as a GL texture: load() uploads a bitmap, draw() copies a texture (rows top first, as uploaded) upright
 * into this frame's own offscreen texture, which filters then take as input.
 */
public class ImageFrame extends PassThroughFilter {

    private int texture;
    /**
     * {framebuffer, texture} as returned by GlUtil.createFrameBuffer; null until init runs.
     */
    private int[] frameBuffer;

    public void load(Bitmap bitmap, int width, int height) {
        // createTexture(0) always makes a new texture and leaves it bound, which texImage2D then
        // fills.
        texture = GlUtil.createTexture(0);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        setSize(width, height);
    }

    public int getTexture() {
        return texture;
    }

    public void init(int width, int height) {
        // Created on the first init only; later calls with another size keep the first buffer.
        if (frameBuffer == null) {
            frameBuffer = GlUtil.createFrameBuffer(width, height);
        }
        float[] flip = new float[16];
        Matrix.setIdentityM(flip, 0);
        // Scaling y by -1 flips the picture vertically, so a bitmap uploaded top row first comes
        // out upright in GL's bottom-up framebuffer.
        Matrix.scaleM(flip, 0, 1f, -1f, 1f);
        setMatrix(flip);
    }

    /** Draws the texture into this frame's texture and returns that. */
    public int draw(int input) {
        // init must have run first, since frameBuffer is null before it; unbinding afterwards
        // sends later drawing back to the current surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        drawTexture(input);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameBuffer[1];
    }

    @Override
    public void release() {
        super.release();
        if (frameBuffer != null) {
            GlUtil.deleteFrameBuffer(frameBuffer[0], frameBuffer[1]);
            frameBuffer = null;
        }
        // Runs even when load never did; GL ignores a delete of texture id 0.
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }
}
