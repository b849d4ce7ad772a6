/*
 * Raises red by 15% plus 0.05 and blue by 5%, both capped at 1, and lowers green to 95%.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: rosy tones.
 */
public class RomanceFilter extends Filter {

    public RomanceFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);gl_FragColor=vec4(min(c.r*1.15+.05,1.),c.g*.95,min(c.b*1.05,1.),c.a);}");
    }
}
