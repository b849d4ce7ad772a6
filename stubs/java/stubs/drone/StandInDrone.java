package stubs.drone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the drone (flight controller and camera module) on 127.0.0.1, speaking the link the
 * app's code speaks (app.usb transports, DroneApp, ProtocolParser, FlightLimitController,
 * FirmwareUpdater):
 * <ul>
 * <li>TCP (8888): video and photo clients go to DroneVideo, SD card requests to DroneSdCard; any
 * other client is the control link. Each control heartbeat (00..09 % %) gets "%%" and the camera
 * module's state ("type=..;id=..;ver=..;mode=TCP;tf=0;total=..;free=..", card sizes in MB, and a
 * line end); the flight frames it sends (SJ 5A 55 .., HACK_FLY 68 .., FF 53 54 ..) steer the
 * simulated drone and get their answers; every 200 ms it gets SJ telemetry frames built from the
 * simulated state.</li>
 * <li>UDP (8080): command datagrams are read like the control frames; an empty one (the status
 * poll) is answered with the status event; video session heartbeats go to DroneVideo.</li>
 * <li>Events (FF 53 54 TYPE VALUE) go to the app's event port (8081) at the control client's
 * address: the TF mode when the control link opens, the battery reading every 5 s.</li>
 * </ul>
 * Run: java -cp target/classes stubs.drone.StandInDrone [tcpPort udpPort eventPort]
 */
public class StandInDrone {

    private static final byte[] HEARTBEAT = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, '%', '%'};

    private final ServerSocket server;
    private final DatagramSocket udp;
    private final int eventPort;
    private volatile boolean running = true;
    private final Set<Socket> controls = ConcurrentHashMap.newKeySet();
    /** Every flight frame and command the drone has read, in order (the last 1000). */
    public final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>(1000);

    // simulated state
    private final double lat = 48.137, lng = 11.575;
    private double height, distance, speedH, speedV, heading;
    private final int remoteVoltage = 41, tfMode = 1, totalMb = 30720, freeMb = 20480;
    private int voltage = 126, rocker = 128;
    private int limitHeight = 120, limitDistance = 500, returnHeight = 30;
    private boolean flying, landing, goingHome;
    private byte[] firmware, firmwareHead;
    private int firmwareIndex;

    public StandInDrone(int tcpPort, int udpPort, int eventPort) throws IOException {
        InetAddress local = InetAddress.getLoopbackAddress();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(local, tcpPort));
        udp = new DatagramSocket(new InetSocketAddress(local, udpPort));
        this.eventPort = eventPort;
    }

    public int tcpPort() {
        return server.getLocalPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public StandInDrone start() {
        thread("stand-in-drone", () -> {
            while (running) {
                try {
                    Socket socket = server.accept();
                    thread("stand-in-drone", () -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        thread("stand-in-drone", () -> {
            byte[] buffer = new byte[2048];
            while (running) {
                try {
                    DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                    udp.receive(p);
                    if (!DroneVideo.datagram(udp, p)) {
                        byte[] data = Arrays.copyOf(p.getData(), p.getLength());
                        if (data.length == 0) {
                            send(udp, p.getAddress(), p.getPort(), new byte[]{(byte) 0xff, 0x53, 0x54, 2, 0});
                        } else {
                            read(data, data.length, null);
                        }
                    }
                } catch (IOException e) {
                    return;
                }
            }
        });
        return this;
    }

    public void stop() {
        running = false;
        try {
            server.close();
            for (Socket socket : controls) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        udp.close();
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            byte[] head = new byte[4096];
            int n = in.read(head);
            if (n <= 0) {
                socket.close();
            } else if (!DroneVideo.accept(socket, Arrays.copyOf(head, n)) && !DroneSdCard.accept(socket, Arrays.copyOf(head, n))) {
                control(socket, in, head, n);
            }
        } catch (IOException ignored) {
        }
    }

    /** The control link: frames in, answers and telemetry out, until the app goes or reboot. */
    private void control(Socket socket, InputStream in, byte[] buffer, int n) throws IOException {
        controls.add(socket);
        OutputStream out = socket.getOutputStream();
        InetAddress app = socket.getInetAddress();
        event(app, 4, tfMode);
        Thread telemetry = thread("stand-in-drone", () -> {
            long tick = 0;
            try {
                while (running && !socket.isClosed()) {
                    step(0.2);
                    synchronized (out) {
                        out.write(telemetry());
                    }
                    if (++tick % 25 == 0) {
                        event(app, 3, Math.max(0, Math.min(100, (voltage - 105) * 5)));
                    }
                    Thread.sleep(200);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        });
        try {
            while (n >= 0) {
                int used = read(buffer, n, out);
                if (used < 0) {
                    break;
                }
                System.arraycopy(buffer, used, buffer, 0, n - used);
                n -= used;
                int r = in.read(buffer, n, buffer.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
        } finally {
            telemetry.interrupt();
            controls.remove(socket);
            socket.close();
        }
    }

    /**
     * Reads whole frames from buf[0..n), answering on out (null: no answers); returns the bytes
     * used, or -1 when the drone reboots.
     */
    private int read(byte[] b, int n, OutputStream out) throws IOException {
        int i = 0;
        while (i < n) {
            int left = n - i, size;
            int b0 = b[i] & 0xFF;
            if (left >= 12 && Arrays.equals(Arrays.copyOfRange(b, i, i + 12), HEARTBEAT)) {
                size = 12;
                answer(out, ("%%type=FH8856_8812cu_4000_1280;id=0;ver=V1.0.0;mode=TCP;tf=0;total="
                        + totalMb + ";free=" + freeMb + "\n").getBytes(StandardCharsets.US_ASCII));
            } else if (b0 == 0x5A && left >= 3 && (b[i + 1] & 0xFF) == 0x55) {
                size = (b[i + 2] & 0xFF) + 4;
                if (left < size) {
                    break;
                }
                byte[] f = Arrays.copyOfRange(b, i, i + size);
                if (xor(f, 2) == f[size - 1]) {
                    record(f);
                    answer(out, sj(f[3] & 0xFF, Arrays.copyOfRange(f, 4, size - 1)));
                }
            } else if (b0 == 0x68 && left >= 3) {
                size = (b[i + 2] & 0xFF) + 4;
                if (left < size) {
                    break;
                }
                byte[] f = Arrays.copyOfRange(b, i, i + size);
                record(f);
                answer(out, hackFly(f[1] & 0xFF, Arrays.copyOfRange(f, 3, size - 1)));
            } else if (b0 == 0xFF && left >= 5 && b[i + 1] == 0x53 && b[i + 2] == 0x54) {
                size = b[i + 3] == 0x10 ? 6 : 5;
                if (left < size) {
                    break;
                }
                record(Arrays.copyOfRange(b, i, i + size));
                if (b[i + 3] == 0x11) {
                    reboot();
                    return -1;
                }
            } else if ((b0 == 0x5A || b0 == 0x68 || b0 == 0xFF) && left < 5) {
                break; // the rest of a frame comes with the next read
            } else if (left >= 5 && (b0 == 9 || Arrays.equals(Arrays.copyOfRange(b, i, i + 5), new byte[5]))) {
                size = 5; // the app's once-a-second packet
            } else {
                size = 1;
            }
            i += size;
        }
        return i;
    }

    /** Answer to an SJ frame, or null. */
    private synchronized byte[] sj(int type, byte[] d) {
        switch (type) {
            case 0x04: // heartbeat: who the drone is
                return sjFrame(0x04, "SJ-STANDIN,V1.0.0,RC1.0.0,HW1,sim,SIM,SN00000001".getBytes(StandardCharsets.US_ASCII));
            case 0x02: // sticks: A byte, then throttle*2 at d[4]
                if ((d[0] & 0x80) != 0) {
                    flying = false;
                } else if ((d[0] & 1) != 0 && !flying) {
                    flying = true;
                    landing = false;
                } else if ((d[0] & 2) != 0) {
                    landing = true;
                }
                goingHome = (d[0] & 4) != 0;
                rocker = d[4] & 0xFF;
                return null;
            case 0x06: // limits: height, distance/2, return height, ..., full distance at 5..6
            case 0x08: // limits: three 16-bit values
                limitHeight = type == 6 ? d[0] & 0xFF : le16(d, 0);
                limitDistance = type == 6 ? le16(d, 5) : le16(d, 2);
                returnHeight = type == 6 ? d[2] & 0xFF : le16(d, 4);
                return sjFrame(0x1E, new byte[]{0});
            default:
                return null;
        }
    }

    /** Answer to a HACK_FLY (68) frame, or null. */
    private synchronized byte[] hackFly(int type, byte[] d) {
        switch (type) {
            case 0x1A: // settings: three little-endian shorts
                limitHeight = le16(d, 0);
                limitDistance = le16(d, 2);
                returnHeight = le16(d, 4);
                return hfFrame(0x1A, "HF-STANDIN,V1.0.0".getBytes(StandardCharsets.US_ASCII));
            case 0x7E: // upgrade: model(12) version(12) length(4) hardware(2)
                firmwareHead = Arrays.copyOfRange(d, 0, 24);
                firmware = new byte[le32(d, 24)];
                firmwareIndex = 0;
                return hfFrame(0xFD, le32bytes(0));
            case 0x7D: { // packet: index(4) data(64)
                int index = le32(d, 0);
                if (firmware == null || index != firmwareIndex) {
                    return null;
                }
                int from = index * 64;
                System.arraycopy(d, 4, firmware, from, Math.min(64, firmware.length - from));
                firmwareIndex++;
                if (firmwareIndex * 64 < firmware.length) {
                    return hfFrame(0xFD, le32bytes(firmwareIndex));
                }
                byte[] done = Arrays.copyOf(firmwareHead, 25);
                firmware = null;
                return hfFrame(0xFE, done); // status 0: updated
            }
            default:
                return null;
        }
    }

    /** The drone moves for dt seconds. */
    private synchronized void step(double dt) {
        if (flying) {
            speedV = landing ? -1 : goingHome ? (distance > 0 ? Math.signum(returnHeight - height) : -1)
                    : (rocker - 128) / 64.0;
            height = Math.max(0, Math.min(limitHeight, height + speedV * dt));
            speedH = goingHome ? -Math.min(5, distance) : 0;
            distance = Math.max(0, Math.min(limitDistance, distance + speedH * dt));
            heading = (heading + 2) % 360;
            voltage = Math.max(100, voltage - (Math.random() < dt / 20 ? 1 : 0));
            if (landing && height == 0 || goingHome && distance == 0 && height == 0) {
                flying = landing = goingHome = false;
            }
        } else {
            speedV = speedH = 0;
        }
    }

    private synchronized byte[] telemetry() {
        double la = lat + distance / 111320.0;
        byte[] place = new byte[8];
        System.arraycopy(le32bytes((int) Math.round(lng * 1e7)), 0, place, 0, 4);
        System.arraycopy(le32bytes((int) Math.round(la * 1e7)), 0, place, 4, 4);
        byte[] motion = new byte[8];
        double[] values = {distance, height, Math.abs(speedH), Math.abs(speedV)};
        for (int k = 0; k < 4; k++) {
            int v = (int) Math.round(values[k] * 10);
            motion[2 * k] = (byte) v;
            motion[2 * k + 1] = (byte) (v >> 8);
        }
        int h = (int) heading;
        int state = flying ? (height > 0 ? 3 : 2) : 1;
        return concat(sjFrame(0x0F, new byte[]{(byte) voltage}),
                sjFrame(0x10, new byte[]{(byte) remoteVoltage}),
                sjFrame(0x07, new byte[]{50}),
                sjFrame(0x20, new byte[]{3}),
                sjFrame(0x29, new byte[]{12}),
                sjFrame(0x21, motion),
                sjFrame(0x22, place),
                sjFrame(0x23, new byte[]{(byte) (h >> 8), (byte) h}),
                sjFrame(0x24, new byte[]{0, 0}),
                sjFrame(0x25, new byte[]{0, 0, 0, 0, 0, (byte) state, 0, 0, 0}));
    }

    private synchronized void reboot() {
        flying = landing = goingHome = false;
        height = distance = 0;
    }

    private void record(byte[] frame) {
        if (!received.offer(frame)) {
            received.poll();
            received.offer(frame);
        }
    }

    private void answer(OutputStream out, byte[] reply) throws IOException {
        if (out != null && reply != null) {
            synchronized (out) {
                out.write(reply);
                out.flush();
            }
        }
    }

    private void event(InetAddress app, int type, int value) {
        try {
            send(udp, app, eventPort, new byte[]{(byte) 0xff, 0x53, 0x54, (byte) type, (byte) value});
        } catch (IOException ignored) {
        }
    }

    private static void send(DatagramSocket socket, InetAddress to, int port, byte[] data) throws IOException {
        socket.send(new DatagramPacket(data, data.length, to, port));
    }

    /** 5A 55 LEN TYPE DATA CK. */
    public static byte[] sjFrame(int type, byte[] data) {
        byte[] f = new byte[data.length + 5];
        f[0] = 0x5A;
        f[1] = 0x55;
        f[2] = (byte) (data.length + 1);
        f[3] = (byte) type;
        System.arraycopy(data, 0, f, 4, data.length);
        f[f.length - 1] = xor(f, 2);
        return f;
    }

    /** 58 TYPE LEN DATA CK. */
    public static byte[] hfFrame(int type, byte[] data) {
        byte[] f = new byte[data.length + 4];
        f[0] = 0x58;
        f[1] = (byte) type;
        f[2] = (byte) data.length;
        System.arraycopy(data, 0, f, 3, data.length);
        f[f.length - 1] = xor(f, 1);
        return f;
    }

    private static byte xor(byte[] f, int from) {
        byte check = 0;
        for (int i = from; i < f.length - 1; i++) {
            check ^= f[i];
        }
        return check;
    }

    private static int le16(byte[] d, int at) {
        return (d[at] & 0xFF) | (d[at + 1] & 0xFF) << 8;
    }

    private static int le32(byte[] d, int at) {
        return le16(d, at) | le16(d, at + 2) << 16;
    }

    private static byte[] le32bytes(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] all = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, n, p.length);
            n += p.length;
        }
        return all;
    }

    static Thread thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int tcp = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        int udp = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        int events = args.length > 2 ? Integer.parseInt(args[2]) : 8081;
        StandInDrone drone = new StandInDrone(tcp, udp, events).start();
        System.out.println("stand-in drone on 127.0.0.1: TCP " + drone.tcpPort() + ", UDP " + drone.udpPort()
                + ", events to port " + events);
        while (true) {
            byte[] frame = drone.received.take();
            StringBuilder sb = new StringBuilder("<- ");
            for (byte x : frame) {
                sb.append(String.format("%02X ", x & 0xFF));
            }
            System.out.println(sb);
        }
    }
}
