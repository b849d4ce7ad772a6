package stubs.drone;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketAddress;

import javax.imageio.ImageIO;

/**
 * Stand-in for the drone's camera module: the video link and the photo reply.
 * TCP 8888 (shared with the control link): a client whose first bytes are the video heartbeat (01..09 and two command
 * bytes, sent every second) gets the live picture as H.264 (Annex B, Baseline, all macroblocks I_PCM) at 10 frames/s;
 * a client that sends the photo header (00..09 and the command 11 11, 16 16 or 17 17) gets one JPEG of the current
 * picture as FF FF, its length (4 bytes, low byte first) and the JPEG bytes. UDP 8080 (shared with the commands): a
 * session heartbeat (08 and the session id) makes it send the same H.264 stream in datagrams to the heartbeat's
 * sender until heartbeats stop for 3 s. The drone program (StandInDrone) hands such clients and datagrams to
 * accept/datagram.
 * The picture is drawn from the module's own clock: a horizon that rolls and a marker that moves across it.
 */
public final class DroneVideo {

    static final int WIDTH = 320;
    static final int HEIGHT = 240;

    private static volatile SocketAddress udpClient;
    private static volatile long lastHeartbeat;
    private static Thread udpSender;
    private static final long startTime = System.currentTimeMillis();

    private DroneVideo() {
    }

    /**
     * Takes a TCP client whose first bytes (head) are the video heartbeat or the photo header and serves it on a
     * thread of its own; false (the socket untouched) for any other client.
     */
    public static boolean accept(Socket socket, byte[] head) {
        if (head.length > 0 && head[0] == 1) {
            StandInDrone.thread("drone-video-client", () -> video(socket));
            return true;
        }
        if (head.length > 10 && head[0] == 0 && (head[10] == 0x11 || head[10] == 0x16 || head[10] == 0x17)) {
            StandInDrone.thread("drone-photo-client", () -> photo(socket));
            return true;
        }
        return false;
    }

    /** Takes a video session heartbeat that arrived on the drone's UDP socket; false for any other datagram. */
    public static synchronized boolean datagram(DatagramSocket socket, DatagramPacket p) {
        if (p.getLength() != 5 || p.getData()[p.getOffset()] != 0x08) {
            return false;
        }
        udpClient = p.getSocketAddress();
        lastHeartbeat = System.currentTimeMillis();
        if (udpSender == null || !udpSender.isAlive()) {
            udpSender = StandInDrone.thread("drone-video-udp-send", () -> {
                while (!socket.isClosed() && System.currentTimeMillis() - lastHeartbeat < 3000) {
                    try {
                        byte[] frame = H264.frame(picture());
                        for (int off = 0; off < frame.length; off += 1400) {
                            socket.send(new DatagramPacket(frame, off, Math.min(1400, frame.length - off), udpClient));
                        }
                        Thread.sleep(100);
                    } catch (IOException | InterruptedException e) {
                        return;
                    }
                }
            });
        }
        return true;
    }

    private static void video(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            StandInDrone.thread("drone-video-heartbeat", () -> {
                try {
                    while (in.read(new byte[64]) != -1) {
                        // heartbeats keep the link
                    }
                } catch (IOException ignored) {
                }
            });
            OutputStream out = s.getOutputStream();
            while (true) {
                out.write(H264.frame(picture()));
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // client gone
        }
    }

    private static void photo(Socket socket) {
        try (Socket s = socket) {
            reply(s.getOutputStream(), photo());
            s.shutdownOutput();
            while (s.getInputStream().read() != -1) {
                // the app closes the link once it has the picture
            }
        } catch (IOException e) {
            // client gone
        }
    }

    /** FF FF, the length (4 bytes, low byte first; -1 for none) and the bytes. */
    static void reply(OutputStream out, byte[] data) throws IOException {
        int length = data == null ? -1 : data.length;
        out.write(new byte[]{-1, -1, (byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24)});
        if (data != null) {
            out.write(data);
        }
        out.flush();
    }

    /** The current picture as I420. */
    static byte[] picture() {
        double t = (System.currentTimeMillis() - startTime) / 1000.0;
        byte[] yuv = new byte[WIDTH * HEIGHT * 3 / 2];
        int markerX = (int) ((t * 40) % WIDTH);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int kind = kind(x, y, t, markerX, WIDTH, HEIGHT);
                yuv[y * WIDTH + x] = (byte) (kind == 0 ? 170 : kind == 1 ? 90 : 235);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int c = (y / 2) * (WIDTH / 2) + x / 2;
                    yuv[WIDTH * HEIGHT + c] = (byte) (kind == 0 ? 160 : kind == 1 ? 100 : 128);
                    yuv[WIDTH * HEIGHT * 5 / 4 + c] = (byte) (kind == 0 ? 110 : kind == 1 ? 115 : 128);
                }
            }
        }
        return yuv;
    }

    /** 0 sky, 1 ground, 2 marker. */
    private static int kind(int x, int y, double t, int markerX, int w, int h) {
        if (Math.abs(x - markerX * w / WIDTH) < w / 32 && Math.abs(y - h / 2) < h / 24) {
            return 2;
        }
        double horizon = h / 2.0 + h / 12.0 * Math.sin(t / 3) + (x - w / 2.0) * 0.2 * Math.sin(t / 2);
        return y < horizon ? 0 : 1;
    }

    /** The current picture as a 1280x720 JPEG (the module's original photo). */
    static byte[] photo() throws IOException {
        int w = 1280;
        int h = 720;
        double t = (System.currentTimeMillis() - startTime) / 1000.0;
        int markerX = (int) ((t * 40) % WIDTH);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color[] colors = {new Color(120, 170, 230), new Color(70, 110, 60), Color.WHITE};
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, colors[kind(x, y, t, markerX, w, h)].getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** H.264 Baseline writer for pictures coded as I_PCM macroblocks (raw samples). */
    static final class H264 {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int bits;
        private int count;

        static byte[] frame(byte[] yuv) {
            ByteArrayOutputStream au = new ByteArrayOutputStream();
            H264 sps = new H264();
            sps.u(8, 0x67).u(8, 66).u(8, 0).u(8, 30).ue(0).ue(0).ue(2).ue(0).u(1, 0)
                    .ue(WIDTH / 16 - 1).ue(HEIGHT / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0);
            H264 pps = new H264();
            pps.u(8, 0x68).ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0)
                    .u(1, 1).u(1, 0).u(1, 0);
            H264 slice = new H264();
            slice.u(8, 0x65).ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).se(0).ue(1);
            int mbw = WIDTH / 16;
            for (int mb = 0; mb < mbw * (HEIGHT / 16); mb++) {
                slice.ue(25);
                while (slice.count != 0) {
                    slice.u(1, 0);
                }
                int mx = mb % mbw;
                int my = mb / mbw;
                for (int y = 0; y < 16; y++) {
                    slice.out.write(yuv, (my * 16 + y) * WIDTH + mx * 16, 16);
                }
                for (int plane = 0; plane < 2; plane++) {
                    int base = WIDTH * HEIGHT + plane * WIDTH * HEIGHT / 4;
                    for (int y = 0; y < 8; y++) {
                        slice.out.write(yuv, base + (my * 8 + y) * (WIDTH / 2) + mx * 8, 8);
                    }
                }
            }
            for (H264 nal : new H264[]{sps, pps, slice}) {
                au.write(0);
                au.write(0);
                au.write(0);
                au.write(1);
                byte[] rbsp = nal.trailing();
                int zeros = 0;
                for (byte b : rbsp) {
                    if (zeros >= 2 && (b & 0xff) <= 3) {
                        au.write(3);
                        zeros = 0;
                    }
                    au.write(b);
                    zeros = b == 0 ? zeros + 1 : 0;
                }
            }
            return au.toByteArray();
        }

        H264 u(int n, int v) {
            for (int i = n - 1; i >= 0; i--) {
                bits = (bits << 1) | ((v >> i) & 1);
                if (++count == 8) {
                    out.write(bits);
                    bits = 0;
                    count = 0;
                }
            }
            return this;
        }

        H264 ue(int v) {
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            return u(len - 1, 0).u(len, v + 1);
        }

        H264 se(int v) {
            return ue(v <= 0 ? -2 * v : 2 * v - 1);
        }

        byte[] trailing() {
            u(1, 1);
            while (count != 0) {
                u(1, 0);
            }
            return out.toByteArray();
        }
    }
}
