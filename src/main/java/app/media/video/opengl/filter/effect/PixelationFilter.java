/*
 * Snaps each coordinate to the centre of its 12x12-texel block and samples there, so each block
 * shows one colour.
 */
package app.media.video.opengl.filter.effect;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: large square pixels.
 */
public class PixelationFilter extends Filter {

    public PixelationFilter() {
        super("void main(){vec2 s=uTexel*12.;gl_FragColor=texture2D(uTex,s*(floor(vTex/s)+.5));}");
    }
}
