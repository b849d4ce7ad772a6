// Stand-in for Google Maps (play-services-maps, not served here): only the members the app calls.
package com.google.android.gms.maps.model;

import stubs.maps.Icon;

/** An icon, kept as the drawable resource it comes from. */
public final class BitmapDescriptor extends Icon {
    BitmapDescriptor(int resourceId) {
        super(resourceId);
    }
}
