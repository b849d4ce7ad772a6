/*
 * Averages 25 samples spaced two texels apart, each weighted by colour closeness; a sample's
 * weight k falls to 0 once its colour distance reaches 0.25. The centre counts twice, and the
 * result is blended 70% over the source and brightened by 0.03.
 */
package app.media.video.opengl.filter.beauty;

import app.media.video.opengl.filter.base.Filter;

/**
 * Filter: skin smoothing: averages similar neighbouring colours, keeping edges.
 */
public class BeautyFilter extends Filter {

    public BeautyFilter() {
        super("void main(){vec4 c=texture2D(uTex,vTex);vec3 sum=c.rgb;float w=1.;\n" +
                "for(int i=-2;i<=2;i++){for(int j=-2;j<=2;j++){vec3 s=texture2D(uTex,vTex+vec2(float(i),float(j))*uTexel*2.).rgb;\n" +
                "float k=max(0.,1.-distance(s,c.rgb)*4.);sum+=s*k;w+=k;}}\n" +
                "gl_FragColor=vec4(mix(c.rgb,sum/w,.7)+.03,c.a);}");
    }
}
