/*
 * Inside radius 0.35 (0.1225 is its square), the sphere height sets a normal, and refraction at
 * ratio 0.71 picks the sample. Shading runs from full at the centre to 0.7 at the rim.
 */
package app.media.video.opengl.filter.effect;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: a glass sphere in the middle that refracts the picture.
 */
public class GlassBallFilter extends Filter {

    public GlassBallFilter() {
        super("void main(){vec2 d=vTex-.5;float r=length(d);if(r>.35){gl_FragColor=texture2D(uTex,vTex);return;}\n" +
                "float z=sqrt(.1225-r*r);vec3 n=normalize(vec3(d,z));vec3 t=refract(vec3(0.,0.,-1.),n,.71);\n" +
                "gl_FragColor=texture2D(uTex,.5-t.xy*.35)*(.7+.3*z/.35);}");
    }
}
