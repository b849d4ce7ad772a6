/*
 * Red to 90%, green up 15% capped at 1, blue to 95%; alpha unchanged.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: lush greens.
 */
public class EvergreenFilter extends Filter {

    public EvergreenFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);gl_FragColor=vec4(c.r*.9,min(c.g*1.15,1.),c.b*.95,c.a);}");
    }
}
