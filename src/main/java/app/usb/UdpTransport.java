/*
 * Keeps one process-wide UDP endpoint, with a queued sender and a receiver that forwards datagrams
 * to a Handler. The constructor, run by the first getInstance(), opens the socket and starts both
 * threads. send() only queues a packet; SendThread drains the queue, and ReceiveThread posts each
 * datagram to the handler set by setHandler(). stop() clears the flags and the handler, interrupts
 * both threads and closes the socket.
 */
package app.usb;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;

public class UdpTransport {

    /**
     * 队列最大容量
     */
    public static int queueCapacity = 2048;
    /**
     * 队列
     */
    private final ArrayBlockingQueue<DatagramPacket> sendQueue = new ArrayBlockingQueue<>(queueCapacity);
    /**
     * udp客户端
     */
    private DatagramSocket socket;

    /**
     * udp接收线程
     */
    private ReceiveThread receiveThread;
    /**
     * udp发送线程
     */
    private SendThread sendThread;
    /**
     * udp接收状态
     */
    private boolean receiving = true;
    /**
     * udp发送状态
     */
    private boolean sending = true;

    /**
     * udp回调主线程handler
     */
    private Handler handler;

    private static UdpTransport instance;

    private UdpTransport() {
        try {
            // No port is given, so the system picks a free local port; if this fails, the
            // exception is printed and neither thread is started.
            socket = new DatagramSocket();
            receiveThread = new ReceiveThread();
            sendThread = new SendThread();
            receiveThread.start();
            sendThread.start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public static UdpTransport getInstance() {
        if (instance == null) {
            instance = new UdpTransport();
        }
        return instance;
    }

    /**
     * udp接收线程
     */
    class ReceiveThread extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[1024 * 1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                while (receiving) {
                    // This call blocks until a datagram arrives, and clearing receiving alone does
                    // not end the wait; closing the socket in stop() does, through the catch.
                    socket.receive(packet);
                    int length = packet.getLength();
                    byte[] data = new byte[length];
                    System.arraycopy(packet.getData(), 0, data, 0, data.length);
                    // Datagrams that arrive while no handler is set are read and dropped.
                    if (handler != null) {
                        Message message = new Message();
                        message.obj = data;
                        // Each datagram becomes a message with what 10001 and a fresh array of
                        // exactly the received length, since the buffer is reused.
                        message.what = 10001;
                        handler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    }

    /**
     * udp发送线程
     */
    class SendThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (sending) {
                // The queue is polled every 10 ms instead of waited on. A send failure drops that
                // packet, and the loop carries on.
                if (sendQueue.size() > 0) {
                    //取出数据
                    try {
                        DatagramPacket packet = sendQueue.poll();
                        if (packet != null) {
                            socket.send(packet);
                        }
                    } catch (IOException e) {
                    }
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * udp停止运行
     */
    public void stop() {
        sendQueue.clear();
        receiving = false;
        sending = false;
        // The handler is nulled before the threads are stopped, so no further messages are posted.
        // Closing the socket last releases a blocked receive.
        handler = null;
        if (receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;
        }
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * UDP发送数据
     *
     * @param data       待发送数据
     * @param inetAddress IP地址
     * @param port       端口号
     */
    public void send(byte[] data, InetAddress inetAddress, int port) {
        if (inetAddress != null) {
            DatagramPacket packet = new DatagramPacket(data, data.length, inetAddress, port);
            // offer never blocks: when the queue already holds queueCapacity packets, as read at
            // construction, this packet is dropped. A null address drops it as well.
            sendQueue.offer(packet);
        }
    }

    /**
     * 设置udp消息回调的handler
     *
     * @param handler 主线程handler对象
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
