/*
 * Keeps a UDP stream client. The constructor binds a local port, starts ReceiveThread, which
 * passes every datagram to the StreamCallback, and reports the result through onConnected or
 * onConnectFailed. Sending is separate: startHeartbeat() sends a 5-byte packet carrying the
 * session id to the remote port every second, and the owner must call it. close() stops the timer,
 * closes the socket and ends the receive thread.
 */
package app.usb;

import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

public class UdpClient {

    /**
     * udp客户端
     */
    private DatagramSocket socket;
    /**
     * udp接收线程
     */
    private ReceiveThread receiveThread;
    /**
     * 心跳包请求
     */
    private DatagramPacket heartbeatPacket;
    /**
     * 心跳包定时器
     */
    private Timer heartbeatTimer;
    /**
     * 心跳包数据
     */
    private static final byte[] heartbeatBytes = new byte[5];
    /**
     * 视频流接收回调监听
     */
    private StreamCallback streamCallback;


    /**
     * 构造方法
     *
     * @param host       udp主机IP
     * @param sessionId  会话ID
     * @param localPort  本地开放端口
     * @param remotePort 远端服务器端口
     */
    public UdpClient(String host, int sessionId, int localPort, int remotePort, StreamCallback streamCallback) {
        this.streamCallback = streamCallback;
        try {
            // The socket is created unbound and then bound to the wildcard address on localPort,
            // so datagrams to that port on any interface are received.
            socket = new DatagramSocket(null);
            socket.bind(new InetSocketAddress(localPort));

            // heartbeatBytes is static and shared by all instances, so each constructor overwrites
            // it. Byte 0 is fixed, and bytes 1-4 take the session id as produced by
            // ByteUtils.intToBytes.
            heartbeatBytes[0] = 0x08;
            byte[] sessionBytes = ByteUtils.intToBytes(sessionId);
            System.arraycopy(sessionBytes, 0, heartbeatBytes, 1, 4);
            heartbeatPacket = new DatagramPacket(heartbeatBytes, heartbeatBytes.length, InetAddress.getByName(host), remotePort);
            receiveThread = new ReceiveThread();
            receiveThread.start();
            // Both callbacks run synchronously inside the constructor, before the caller holds a
            // reference to this object.
            streamCallback.onConnected();
        } catch (IOException e) {
            streamCallback.onConnectFailed();
            e.printStackTrace();
        }
    }

    /**
     * 关闭udp连接 释放资源
     */
    public void close() {
        try {
            streamCallback = null;
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
                heartbeatTimer = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (receiveThread != null) {
                receiveThread.interrupt();
                receiveThread = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 1秒钟的心跳定时器
     */
    public void startHeartbeat() {
        // Cancelling an existing timer makes repeated calls keep a single heartbeat.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks are skipped once close() has nulled or closed the socket, and send
                // failures are only printed.
                if (socket != null && !socket.isClosed()) {
                    try {
                        socket.send(heartbeatPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * udp接收线程
     */
    class ReceiveThread extends Thread {
        private boolean running = true;

        @Override
        public void interrupt() {
            // The flag is needed because receive() does not react to interrupt(). close() also
            // closes the socket, so a blocked receive throws and the loop ends.
            running = false;
            super.interrupt();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024 * 1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                while (running) {
                    socket.receive(packet);
                    int length = packet.getLength();
                    byte[] data = new byte[length];
                    // Only getLength() bytes are copied, since the 1 MiB buffer is reused by the
                    // next receive.
                    System.arraycopy(packet.getData(), 0, data, 0, data.length);
                    streamCallback.onData(data, length);
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    }

}
