// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): the polygon options
// both SDKs' PolygonOptions stand-ins extend (O: the SDK's own options type, returned by each setter).
package stubs.maps;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PolygonSpec<L extends GeoPoint, O extends PolygonSpec<L, O>> {
    final List<L> points = new ArrayList<>();
    int strokeColor = 0xff000000;
    float strokeWidth = 10;
    int fillColor;

    public O add(L point) {
        points.add(point);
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

    public O fillColor(int color) {
        fillColor = color;
        return (O) this;
    }
}
