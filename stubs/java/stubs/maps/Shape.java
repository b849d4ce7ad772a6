// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): base of the
// drawn shapes of both SDKs: each belongs to its map's list of overlays until removed.
package stubs.maps;

import java.util.List;

public abstract class Shape {
    private List<Object> owner;

    void attach(List<Object> overlays) {
        owner = overlays;
        overlays.add(this);
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }
}
