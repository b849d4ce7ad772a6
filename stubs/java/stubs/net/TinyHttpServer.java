// Shared part of the two HTTP stand-ins in stubs/ (the licence-key server and the no-fly map-data
// server, which can't be reached here): a minimal HTTP/1.1 server on 127.0.0.1 that reads one GET
// per connection and answers it with whatever the subclass returns.
package stubs.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class TinyHttpServer implements Runnable {
    private final ServerSocket serverSocket;

    protected TinyHttpServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Answers one request; path has no query, header names are lower case. */
    protected abstract String[] answer(String path, Map<String, String> query, Map<String, String> headers);

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public TinyHttpServer start() {
        Thread thread = new Thread(this, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    @Override
    public void run() {
        while (true) {
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (IOException e) {
                System.err.println(getClass().getSimpleName() + ": " + e);
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String[] requestLine = String.valueOf(in.readLine()).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        // {status line, content type, body}
        String[] reply;
        if (requestLine.length < 2 || !requestLine[0].equals("GET")) {
            // The 405 reply carries no Allow header, whereas HTTP requires a 405 response to list
            // the methods the target does allow (here only GET) in an Allow header.
            reply = new String[]{"405 Method Not Allowed", "text/plain", "GET only\n"};
        } else {
            String target = requestLine[1];
            int q = target.indexOf('?');
            Map<String, String> query = new HashMap<>();
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            reply = answer(q >= 0 ? target.substring(0, q) : target, query, headers);
        }
        byte[] body = reply[2].getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Type: " + reply[1] + "; charset=utf-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
