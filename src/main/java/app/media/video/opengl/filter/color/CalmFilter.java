/*
 * Keeps 60% of the colour over its grey, then scales red by 0.95 and blue by 1.05.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: muted, slightly cool colours.
 */
public class CalmFilter extends Filter {

    public CalmFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);gl_FragColor=vec4(mix(vec3(dot(c.rgb,LUMA)),c.rgb,.6)*vec3(.95,1.,1.05),c.a);}");
    }
}
