// Stand-in for the no-fly map-data server (not reachable here; the app reaches it through the
// map_data_server_url setting). GET /v2/mapdata/geojson?n=&s=&w=&e= needs an
// "Authorization: X-AA-ApiKey <key>" header (else 401) and answers with the GeoJSON features of a
// data file (stubs/data/no_fly_zones.geojson by default) that touch the requested box.
// Run: java -cp <classes>:<gson jar> stubs.net.MapDataServer [port, default 8282] [data file]
package stubs.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class MapDataServer extends TinyHttpServer {
    private final String dataFile;

    public MapDataServer(int port, String dataFile) throws IOException {
        super(port);
        this.dataFile = dataFile;
    }

    @Override
    protected String[] answer(String path, Map<String, String> query, Map<String, String> headers) {
        if (!path.equals("/v2/mapdata/geojson")) {
            return new String[]{"404 Not Found", "text/plain", "not found\n"};
        }
        String auth = headers.get("authorization");
        if (auth == null || !auth.startsWith("X-AA-ApiKey ") || auth.substring(12).trim().isEmpty()) {
            return new String[]{"401 Unauthorized", "application/json", "{\"message\":\"X-AA-ApiKey required\"}"};
        }
        double n, s, w, e;
        try {
            n = Double.parseDouble(query.get("n"));
            s = Double.parseDouble(query.get("s"));
            w = Double.parseDouble(query.get("w"));
            e = Double.parseDouble(query.get("e"));
        } catch (RuntimeException ex) {
            return new String[]{"400 Bad Request", "application/json", "{\"message\":\"n, s, w and e are required numbers\"}"};
        }
        JsonObject data;
        try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException ex) {
            return new String[]{"500 Internal Server Error", "text/plain", ex + "\n"};
        }
        JsonArray features = new JsonArray();
        for (JsonElement feature : data.getAsJsonArray("features")) {
            double[] box = {90, -90, 180, -180};
            JsonObject f = feature.getAsJsonObject();
            extent(f.getAsJsonObject("geometry").get("coordinates"), box);
            // A circle (a point with a radius in metres) reaches out from its centre.
            JsonElement radius = f.getAsJsonObject("properties").get("radius");
            if (radius != null) {
                double dLat = radius.getAsDouble() / 111320, dLng = dLat / Math.cos(Math.toRadians(box[0]));
                box = new double[]{box[0] - dLat, box[1] + dLat, box[2] - dLng, box[3] + dLng};
            }
            if (box[0] <= n && box[1] >= s && box[2] <= e && box[3] >= w) {
                features.add(feature);
            }
        }
        JsonArray bbox = new JsonArray();
        bbox.add(w);
        bbox.add(s);
        bbox.add(e);
        bbox.add(n);
        JsonObject reply = new JsonObject();
        reply.addProperty("type", "FeatureCollection");
        reply.add("bbox", bbox);
        reply.add("features", features);
        reply.addProperty("isCompleteData", true);
        return new String[]{"200 OK", "application/json", reply.toString()};
    }

    /** Widens box {minLat, maxLat, minLng, maxLng} by every [lng, lat] pair in the coordinates. */
    private static void extent(JsonElement coordinates, double[] box) {
        JsonArray array = coordinates.getAsJsonArray();
        if (array.size() > 0 && array.get(0).isJsonPrimitive()) {
            double lng = array.get(0).getAsDouble(), lat = array.get(1).getAsDouble();
            box[0] = Math.min(box[0], lat);
            box[1] = Math.max(box[1], lat);
            box[2] = Math.min(box[2], lng);
            box[3] = Math.max(box[3], lng);
        } else {
            for (JsonElement child : array) {
                extent(child, box);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        MapDataServer server = new MapDataServer(args.length > 0 ? Integer.parseInt(args[0]) : 8282,
                args.length > 1 ? args[1] : "stubs/data/no_fly_zones.geojson");
        System.out.println("map-data stand-in on 127.0.0.1:" + server.getPort());
        server.run();
    }
}
