// Stand-in for the licence-key server (not reachable here; the app reaches it through the
// license_server_url setting). It never issues a key: every GET /api/{serial} is answered with a
// reply that has no key, an error text and a help URL, and GET /help says why.
// Run: java -cp <classes>:<gson jar> stubs.net.LicenceServer [port, default 8281]
package stubs.net;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class LicenceServer extends TinyHttpServer {

    public LicenceServer(int port) throws IOException {
        super(port);
    }

    @Override
    protected String[] answer(String path, Map<String, String> query, Map<String, String> headers) {
        if (path.startsWith("/api/") && path.length() > 5) {
            JsonObject reply = new JsonObject();
            reply.addProperty("error", "No licence key is issued for serial number " + path.substring(5)
                    + ": this licence server is a local stand-in that gives out no keys.");
            reply.addProperty("url", "http://127.0.0.1:" + getPort() + "/help");
            return new String[]{"200 OK", "application/json", reply.toString()};
        }
        if (path.equals("/help")) {
            return new String[]{"200 OK", "text/plain", "No-fly zone data needs a licence key for the drone's serial number."
                    + " This local stand-in of the licence server refuses every request.\n"};
        }
        return new String[]{"404 Not Found", "text/plain", "not found\n"};
    }

    public static void main(String[] args) throws IOException {
        LicenceServer server = new LicenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8281);
        System.out.println("licence stand-in on 127.0.0.1:" + server.getPort());
        server.run();
    }
}
