// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): the circle both
// SDKs' Circle stand-ins extend.
package stubs.maps;

public class CircleShape<L extends GeoPoint> extends Shape {
    private L center;
    private double radius;
    /**
     * Colours can't change after creation here, unlike Google's Circle, which has setters.
     */
    public final int fillColor;
    public final int strokeColor;

    protected CircleShape(CircleSpec<L, ?> options) {
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
    }

    public L getCenter() {
        return center;
    }

    public void setCenter(L center) {
        this.center = center;
    }

    /** In metres. */
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
