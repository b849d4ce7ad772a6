/*
 * Averages the colour with a pink-tinted copy lifted by 0.12, so black becomes 0.06 grey.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: soft, bright pastel tones.
 */
public class FairytaleFilter extends Filter {

    public FairytaleFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);gl_FragColor=vec4(mix(c.rgb,c.rgb*vec3(1.,.85,.95)+.12,.5),c.a);}");
    }
}
