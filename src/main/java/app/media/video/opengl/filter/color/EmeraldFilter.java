/*
 * Cuts red to 80% and lifts green by 10%, capped at 1; blue and alpha unchanged.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: green-cyan tint.
 */
public class EmeraldFilter extends Filter {

    public EmeraldFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);gl_FragColor=vec4(c.r*.8,min(c.g*1.1,1.),c.b,c.a);}");
    }
}
