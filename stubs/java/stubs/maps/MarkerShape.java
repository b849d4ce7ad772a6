// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): the marker both
// SDKs' Marker stand-ins extend; each names the rotation its own way.
package stubs.maps;

public class MarkerShape<L extends GeoPoint> extends Shape {
    private L position;
    protected float rotation;
    private String title;
    public final Icon icon;

    protected MarkerShape(MarkerSpec<L, ?> options) {
        position = options.position;
        icon = options.icon;
    }

    public L getPosition() {
        return position;
    }

    public void setPosition(L position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only stored; Google Maps shows the title in an info window when tapped.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
