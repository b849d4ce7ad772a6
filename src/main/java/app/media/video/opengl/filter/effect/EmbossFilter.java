/*
 * Subtracts the texel one step forward on the diagonal from the one a step back, takes its grey,
 * doubles it and centres it on 0.5, so flat areas are mid grey.
 */
package app.media.video.opengl.filter.effect;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: grey relief.
 */
public class EmbossFilter extends Filter {

    public EmbossFilter() {
        super("void main(){vec4 d=texture2D(uTex,vTex-uTexel)-texture2D(uTex,vTex+uTexel)*1.;\n" +
                "gl_FragColor=vec4(vec3(dot(d.rgb,LUMA)*2.+.5),1.);}");
    }
}
