/*
 * The contract shared by filter stages. setSize feeds the texel step, setViewport and setMatrix
 * place the last pass, draw renders one frame into the bound framebuffer, and release frees GL
 * objects on the GL thread.
 */
package app.media.video.opengl.filter.base;

import app.media.video.opengl.filter.type.FilterType;

/**
 * Something that draws a texture through one or more filters into the bound framebuffer. Calls run on the GL thread.
 */
public interface FilterInterface {

    FilterType getFilterType();

    /** Size of the input picture. */
    void setSize(int width, int height);

    /** Size of the target the last pass draws into. */
    void setViewport(int width, int height);

    /** Vertex transform (column-major 4x4) of the last pass. */
    void setMatrix(float[] matrix);

    void draw(int texture);

    void release();
}
