// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): the marker options
// both SDKs' MarkerOptions stand-ins extend (O: the SDK's own options type, returned by each setter).
package stubs.maps;

@SuppressWarnings("unchecked")
public class MarkerSpec<L extends GeoPoint, O extends MarkerSpec<L, O>> {
    L position;
    float anchorU = 0.5f;
    float anchorV = 1f;
    Icon icon;

    public O position(L position) {
        this.position = position;
        return (O) this;
    }

    public O anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return (O) this;
    }

    public O icon(Icon icon) {
        this.icon = icon;
        return (O) this;
    }
}
