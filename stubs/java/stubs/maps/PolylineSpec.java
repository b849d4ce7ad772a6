// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): the polyline options
// both SDKs' PolylineOptions stand-ins extend (O: the SDK's own options type, returned by each setter).
package stubs.maps;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PolylineSpec<L extends GeoPoint, O extends PolylineSpec<L, O>> {
    final List<L> points = new ArrayList<>();
    float width = 10;
    int color = 0xff000000;

    public O add(L point) {
        points.add(point);
        return (O) this;
    }

    public O addAll(Iterable<L> points) {
        for (L p : points) {
            this.points.add(p);
        }
        return (O) this;
    }

    public O width(float width) {
        this.width = width;
        return (O) this;
    }

    public O color(int color) {
        this.color = color;
        return (O) this;
    }
}
