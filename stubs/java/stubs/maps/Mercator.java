// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): the Web
// Mercator projection the stand-in map views use to draw their shapes and to turn a tap into a point.
package stubs.maps;

public final class Mercator {
    /** World size in pixels at the zoom: 256 * 2^zoom. */
    private static double worldSize(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** Screen x, y of the point in a width x height view centred on the camera target. */
    public static float[] toScreen(double lat, double lng, double camLat, double camLng, double zoom, int width, int height) {
        double size = worldSize(zoom);
        return new float[]{(float) ((x(lng) - x(camLng)) * size + width / 2.0),
                (float) ((y(lat) - y(camLat)) * size + height / 2.0)};
    }

    /** {latitude, longitude} under the screen point. */
    public static double[] fromScreen(float sx, float sy, double camLat, double camLng, double zoom, int width, int height) {
        double size = worldSize(zoom);
        double wx = x(camLng) + (sx - width / 2.0) / size;
        double wy = y(camLat) + (sy - height / 2.0) / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new double[]{lat, wx * 360 - 180};
    }

    /** Metres per pixel at the latitude and zoom. */
    public static double metresPerPixel(double lat, double zoom) {
        return 40075016.686 * Math.cos(Math.toRadians(lat)) / worldSize(zoom);
    }

    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
