/*
 * Runs 3x3 Sobel kernels on the grey level, one texel apart. The gradient length, clamped to 1, is
 * subtracted from white, so flat areas stay white and strong edges turn black. Alpha is forced to
 * 1.
 */
package app.media.video.opengl.filter.color;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: pencil sketch: inverted edges on white.
 */
public class SketchFilter extends Filter {

    public SketchFilter() {
        super("float g(vec2 o){return dot(texture2D(uTex,vTex+o*uTexel).rgb,LUMA);}\n" +
                "void main(){float x=g(vec2(1.,-1.))+2.*g(vec2(1.,0.))+g(vec2(1.,1.))-g(vec2(-1.,-1.))-2.*g(vec2(-1.,0.))-g(vec2(-1.,1.));\n" +
                "float y=g(vec2(-1.,1.))+2.*g(vec2(0.,1.))+g(vec2(1.,1.))-g(vec2(-1.,-1.))-2.*g(vec2(0.,-1.))-g(vec2(1.,-1.));\n" +
                "gl_FragColor=vec4(vec3(1.-clamp(length(vec2(x,y)),0.,1.)),1.);}");
    }
}
