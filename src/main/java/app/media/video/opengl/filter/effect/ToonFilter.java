/*
 * Cartoon look: where the luma differences to the four neighbouring texels add up to more than 0.2
 * the pixel is black; elsewhere each channel is rounded to the nearest sixth.
 */
package app.media.video.opengl.filter.effect;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: cartoon: few colour levels and black outlines.
 */
public class ToonFilter extends Filter {

    public ToonFilter() {
        super("float g(vec2 o){return dot(texture2D(uTex,vTex+o*uTexel).rgb,LUMA);}\n" +
                "void main(){vec4 c=texture2D(uTex,vTex);float e=abs(g(vec2(1.,0.))-g(vec2(-1.,0.)))+abs(g(vec2(0.,1.))-g(vec2(0.,-1.)));\n" +
                "gl_FragColor=e>.2?vec4(0.,0.,0.,1.):vec4(floor(c.rgb*6.+.5)/6.,c.a);}");
    }
}
