/*
 * Replaces each colour with its LUMA-weighted grey, so pure red becomes 0.299; alpha kept.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: grey scale.
 */
public class BlackWhiteFilter extends Filter {

    public BlackWhiteFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);gl_FragColor=vec4(vec3(dot(c.rgb,LUMA)),c.a);}");
    }
}
