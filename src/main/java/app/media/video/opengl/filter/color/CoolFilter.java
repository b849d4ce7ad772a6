/*
 * Scales red by 0.85 and green by 0.95, and lifts blue by 1.2 plus 0.05, capped at 1.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: colder tones: less red, more blue.
 */
public class CoolFilter extends Filter {

    public CoolFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);gl_FragColor=vec4(c.r*.85,c.g*.95,min(c.b*1.2+.05,1.),c.a);}");
    }
}
