// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): what both SDKs'
// map stand-ins record: the shapes drawn (overlays), the camera and the map type.
package stubs.maps;

import java.util.ArrayList;
import java.util.List;

public abstract class MapState<L extends GeoPoint, C extends Camera<L>> {
    /** The shapes on the map, in drawing order. */
    public final List<Object> overlays = new ArrayList<>();
    private final float maxZoom;
    private float minZoom;
    private C camera;
    private int mapType = 1;

    protected MapState(C camera, float minZoom, float maxZoom) {
        this.camera = camera;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    /** The SDK's own camera type. */
    protected abstract C camera(L target, float zoom, float tilt, float bearing);

    /** Hands the tapped point to the SDK's click listener, if one is set. */
    protected abstract void tap(double latitude, double longitude);

    public C getCameraPosition() {
        return camera;
    }

    protected void move(C p) {
        camera = camera(p.target, Math.max(minZoom, Math.min(maxZoom, p.zoom)), p.tilt, p.bearing);
    }

    protected void setMinZoom(float zoom) {
        minZoom = zoom;
        if (camera.zoom < zoom) {
            camera = camera(camera.target, zoom, camera.tilt, camera.bearing);
        }
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    protected <T extends Shape> T add(T shape) {
        shape.attach(overlays);
        return shape;
    }
}
