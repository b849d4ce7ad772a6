/*
 * Red up 20% capped at 1, green up 2%, blue down to 75%.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: warm evening light.
 */
public class SunsetFilter extends Filter {

    public SunsetFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);gl_FragColor=vec4(min(c.r*1.2,1.),c.g*1.02,c.b*.75,c.a);}");
    }
}
