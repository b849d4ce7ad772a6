/*
 * Holds one Filter built by FilterFactory for the chosen type and forwards every FilterInterface
 * call to it unchanged, so size, viewport and matrix state live in that filter. The no-argument
 * constructor uses FilterType.SOURCE. The type is fixed, so changing the effect takes a new chain,
 * and the old chain's release() must run on the GL thread.
 */
package app.media.video.opengl.filter.chain;

import app.media.video.opengl.filter.base.Filter;
import app.media.video.opengl.filter.base.FilterInterface;
import app.media.video.opengl.filter.type.FilterType;
import app.media.video.opengl.manager.FilterFactory;

/**
 * The filter stage of the video view and the recorder: the filter of one FilterType (an empty chain shows the
 * picture unchanged), drawn with the placement matrix into the bound framebuffer.
 */
public class FilterChain implements FilterInterface {

    private final FilterType type;
    private final Filter filter;

    public FilterChain() {
        this(FilterType.SOURCE);
    }

    public FilterChain(FilterType type) {
        this.type = type;
        // Created at once, but its GL program only appears at the first draw.
        filter = FilterFactory.createFilter(type);
    }

    @Override
    public FilterType getFilterType() {
        return type;
    }

    @Override
    public void setSize(int width, int height) {
        filter.setSize(width, height);
    }

    @Override
    public void setViewport(int width, int height) {
        filter.setViewport(width, height);
    }

    @Override
    public void setMatrix(float[] matrix) {
        filter.setMatrix(matrix);
    }

    @Override
    public void draw(int texture) {
        filter.drawTexture(texture);
    }

    @Override
    public void release() {
        filter.release();
    }
}
