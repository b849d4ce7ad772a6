/*
 * Mixes in 40% of a warm-tinted grey, then adds a little red and green; the shader applies no
 * clamp.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: creamy warm tones.
 */
public class LatteFilter extends Filter {

    public LatteFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);vec3 w=vec3(dot(c.rgb,LUMA))*vec3(1.05,.95,.8);\n" +
                "gl_FragColor=vec4(mix(c.rgb,w,.4)+vec3(.05,.03,0.),c.a);}");
    }
}
