// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): the circle options
// both SDKs' CircleOptions stand-ins extend (O: the SDK's own options type, returned by each setter).
package stubs.maps;

@SuppressWarnings("unchecked")
public class CircleSpec<L extends GeoPoint, O extends CircleSpec<L, O>> {
    L center;
    double radius;
    int fillColor;
    int strokeColor = 0xff000000;
    float strokeWidth = 10;

    public O center(L center) {
        this.center = center;
        return (O) this;
    }

    public O radius(double radius) {
        this.radius = radius;
        return (O) this;
    }

    public O fillColor(int color) {
        fillColor = color;
        return (O) this;
    }

    public O strokeColor(int color) {
        strokeColor = color;
        return (O) this;
    }

    public O strokeWidth(float width) {
        strokeWidth = width;
        return (O) this;
    }
}
