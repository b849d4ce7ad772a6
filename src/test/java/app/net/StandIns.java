package app.net;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.maginon.maginonairgps.R;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;

import stubs.net.LicenceServer;
import stubs.net.MapDataServer;

import static org.robolectric.Shadows.shadowOf;

/** Test-side helpers: the HTTP stand-ins on the ports the app's settings name, and a phone fix. */
public final class StandIns {
    /** Inside the area of stubs/data/no_fly_zones.geojson. */
    public static final double LAT = 47.3769, LNG = 8.5417;

    public static void startServers() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // If the licence server's port is taken, the map-data server is not started either.
        try {
            new LicenceServer(Uri.parse(context.getString(R.string.license_server_url)).getPort()).start();
            new MapDataServer(Uri.parse(context.getString(R.string.map_data_server_url)).getPort(), "stubs/data/no_fly_zones.geojson").start();
        } catch (BindException alreadyRunning) {
            // started by an earlier test in this JVM
        }
    }

    public static void setPhoneLocation(double lat, double lng) {
        Context context = RuntimeEnvironment.getApplication();
        // The permission is granted and the GPS provider enabled, so code that checks both gets
        // this fix as the last known location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The Google map that a map host's first child holds, once its ready callback has run. */
    public static com.google.android.gms.maps.GoogleMap googleMap(android.view.ViewGroup host) {
        // A one-element array lets the callback store the map; idling the main looper runs the
        // callback, and null is returned if it has not run by then.
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapView) host.getChildAt(0)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds or 5 s pass. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each of up to 100 rounds advances the looper clock 100 ms and sleeps 50 ms: about 5 s
        // real time and 10 s looper time. The sleep gives other threads time to work, and the
        // method returns without failing if the condition never holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
