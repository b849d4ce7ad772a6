// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): the camera both
// SDKs' CameraPosition stand-ins extend.
package stubs.maps;

public class Camera<L extends GeoPoint> {
    public final L target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    protected Camera(L target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        // Unchecked here; Google Maps throws for tilt outside 0–90.
        this.tilt = tilt;
        this.bearing = (bearing % 360 + 360) % 360;
    }
}
