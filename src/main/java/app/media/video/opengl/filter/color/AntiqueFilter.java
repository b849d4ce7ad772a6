/*
 * Multiplies RGB by a fixed 3x3 sepia matrix, column-major as GLSL reads it, clamps to 0..1 and
 * keeps alpha.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: sepia.
 */
public class AntiqueFilter extends Filter {

    public AntiqueFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);gl_FragColor=vec4(clamp(mat3(.393,.349,.272,.769,.686,.534,.189,.168,.131)*c.rgb,0.,1.),c.a);}");
    }
}
