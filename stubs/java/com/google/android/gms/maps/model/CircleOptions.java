// Stand-in for Google Maps (play-services-maps, not served here): only the members the app calls.
package com.google.android.gms.maps.model;

import stubs.maps.CircleSpec;

public final class CircleOptions extends CircleSpec<LatLng, CircleOptions> {
}
