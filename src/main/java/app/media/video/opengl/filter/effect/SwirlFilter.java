/*
 * Rotates each point about the centre by 3(1−2r)² radians: 3 at the centre, falling to 0 at radius
 * 0.5 and beyond.
 */
package app.media.video.opengl.filter.effect;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: a twist around the centre.
 */
public class SwirlFilter extends Filter {

    public SwirlFilter() {
        super("void main(){vec2 d=vTex-.5;float r=length(d);float a=max(.5-r,0.)/.5;a=a*a*3.;\n" +
                "float s=sin(a);float k=cos(a);gl_FragColor=texture2D(uTex,.5+vec2(d.x*k-d.y*s,d.x*s+d.y*k));}");
    }
}
