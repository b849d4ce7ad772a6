/*
 * Pushes the colour 25% away from its grey to raise saturation, warms it slightly and clamps to
 * 0..1.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: richer, warmer skin tones.
 */
public class HealthyFilter extends Filter {

    public HealthyFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);vec3 s=mix(vec3(dot(c.rgb,LUMA)),c.rgb,1.25);\n" +
                "gl_FragColor=vec4(clamp(s*vec3(1.05,1.,.95),0.,1.),c.a);}");
    }
}
