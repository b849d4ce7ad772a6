/*
 * Receives UDP datagrams on one port in a background thread and passes each one, copied into its
 * own byte array, to an Android Handler as message 11001. start binds a fresh socket and starts a
 * ReceiveThread, and stop clears the loop flag, the handler and the thread, then closes the
 * socket. Because stop sets the handler to null, setHandler must be called again after a stop
 * before datagrams are delivered.
 */
package app.usb;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.utils.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpReceiver {

    public static UdpReceiver getInstance() {
        if (instance == null) {
            instance = new UdpReceiver();
        }
        return instance;
    }


    /**
     * Loop flag shared with ReceiveThread; stop clears it and start sets it again.
     */
    private boolean running = true;

    private ReceiveThread receiveThread;

    private Handler handler;

    private DatagramSocket socket;
    private static UdpReceiver instance;

    private UdpReceiver() {

    }

    public void stop() {
        running = false;
        handler = null;
        if (receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;
        }
        if (socket != null) {
            // Closing the socket is what unblocks a pending receive: it throws, and the thread
            // logs it and ends. An interrupt alone does not end a blocking DatagramSocket.receive.
            socket.close();
        }
    }

    /**
     * The socket is created unbound and then bound as a separate step. Each call closes the
     * previous socket, opens a new one and starts a new thread.
     */
    public void start(int port) {
        running = true;
        try {
            // Closing the old socket makes the previous thread's blocked receive throw, so that
            // thread ends before the new one starts.
            if (socket != null) {
                socket.close();
            }
            socket = new DatagramSocket(null);
            socket.bind(new InetSocketAddress(port));
            // 创建接收数据的线程

            receiveThread = new ReceiveThread();
            receiveThread.start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    class ReceiveThread extends Thread {
        @Override
        public void run() {
            // 创建接收数据的数据包
            byte[] buffer = new byte[1024 * 1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

            try {
                while (running) {
                    // 接收数据
                    socket.receive(packet);

                    // 处理接收到的数据
                    int dataLength = packet.getLength();
                    // The packet reuses the 1 MB buffer, so only the first getLength bytes are
                    // copied out. A 300-byte datagram gives a 300-byte array that later receives
                    // cannot overwrite.
                    byte[] data = new byte[dataLength];
                    System.arraycopy(packet.getData(), 0, data, 0, dataLength);
                    if (handler != null) {
                        Message msg = new Message();
                        msg.obj = data;
                        msg.what = 11001;
                        handler.sendMessage(msg);

                    }
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }
    }
}
