/*
 * Copies the sampled texel exactly, alpha included.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: the picture unchanged.
 */
public class PassThroughFilter extends Filter {

    public PassThroughFilter() {
        super("void main(){gl_FragColor=texture2D(uTex,vTex);}");
    }
}
