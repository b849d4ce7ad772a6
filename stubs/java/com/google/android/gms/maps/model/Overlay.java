// Stand-in for Google Maps (play-services-maps, not served here): only the members the app calls.
// Base of the drawn shapes: each belongs to the map's list of overlays until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public abstract class Overlay {
    private List<Object> owner;

    public void attach(List<Object> overlays) {
        owner = overlays;
        overlays.add(this);
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }
}
