/*
 * fract(x*2) maps each half of the output onto the full input width, so both halves show the whole
 * picture squeezed sideways.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: the picture twice side by side (split screen for VR glasses).
 */
public class SplitScreenFilter extends Filter {

    public SplitScreenFilter() {
        super("void main(){gl_FragColor=texture2D(uTex,vec2(fract(vTex.x*2.),vTex.y));}");
    }
}
