// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): the polygon both
// SDKs' Polygon stand-ins extend.
package stubs.maps;

import java.util.ArrayList;
import java.util.List;

public class PolygonShape<L extends GeoPoint> extends Shape {
    private final List<L> points;
    public final int fillColor;

    protected PolygonShape(PolygonSpec<L, ?> options) {
        points = new ArrayList<>(options.points);
        // Fixed once made; Google's Polygon can change points and fill.
        fillColor = options.fillColor;
    }

    public List<L> getPoints() {
        return new ArrayList<>(points);
    }
}
