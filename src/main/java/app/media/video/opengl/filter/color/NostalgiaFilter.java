/*
 * Mixes 60% toward a sepia-tinted grey, then maps 0..1 to 0.1..0.95, so black lifts to 0.1.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: faded sepia with lifted blacks.
 */
public class NostalgiaFilter extends Filter {

    public NostalgiaFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);vec3 s=vec3(dot(c.rgb,LUMA))*vec3(1.07,.98,.8);\n" +
                "gl_FragColor=vec4(mix(c.rgb,s,.6)*.85+.1,c.a);}");
    }
}
