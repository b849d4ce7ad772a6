// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): the point both
// SDKs' LatLng stand-ins extend; each SDK keeps its own type (a point equals only one of its own kind).
package stubs.maps;

public class GeoPoint {
    public final double latitude;
    public final double longitude;

    protected GeoPoint(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = -180 <= longitude && longitude < 180 ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((GeoPoint) o).latitude == latitude && ((GeoPoint) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
