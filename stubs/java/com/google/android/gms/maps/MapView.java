// Stand-in for Google Maps (play-services-maps, not served here): only the members the app calls.
// Drawing and taps: stubs.maps.MapSurface (the terrain map's ground is sand).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import stubs.maps.MapSurface;

public class MapView extends MapSurface<GoogleMap> {
    private boolean created;

    public MapView(Context context) {
        super(context, new GoogleMap(), 0xffdcd3b8);
    }

    @Override
    public void onCreate(Bundle savedState) {
        created = true;
    }

    /** The map is handed over on the main thread once the view is created. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (created) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        created = false;
        super.onDestroy();
    }
}
