// Stand-in for Google Maps (play-services-maps, not served here): only the members the app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    /**
     * No initialization check here, unlike Google Maps, whose factory fails until the maps library
     * has been initialized.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
