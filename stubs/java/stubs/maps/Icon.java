// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): an icon, kept
// as the drawable resource it comes from; both SDKs' BitmapDescriptor stand-ins extend it.
package stubs.maps;

public class Icon {
    public final int resourceId;

    protected Icon(int resourceId) {
        this.resourceId = resourceId;
    }
}
