// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): the polyline both
// SDKs' Polyline stand-ins extend.
package stubs.maps;

import java.util.ArrayList;
import java.util.List;

public class PolylineShape<L extends GeoPoint> extends Shape {
    private List<L> points;
    private float width;
    private int color;

    protected PolylineShape(PolylineSpec<L, ?> options) {
        set(options);
    }

    /** Takes the points, width and colour of the options. */
    protected void set(PolylineSpec<L, ?> options) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
    }

    public List<L> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<L> points) {
        this.points = new ArrayList<>(points);
    }

    /**
     * No setWidth or setColor here, unlike Google's Polyline; only set changes them.
     */
    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
