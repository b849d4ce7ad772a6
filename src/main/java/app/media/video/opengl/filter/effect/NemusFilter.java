/*
 * Tints toward green and multiplies by a vignette: 1 within 0.3 of the centre, 0 beyond 0.75, in
 * texture units.
 */
package app.media.video.opengl.filter.effect;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: forest look: green tint and dark edges.
 */
public class NemusFilter extends Filter {

    public NemusFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);float v=1.-smoothstep(.3,.75,distance(vTex,vec2(.5)));\n" +
                "gl_FragColor=vec4(c.rgb*vec3(.85,1.05,.85)*v,c.a);}");
    }
}
