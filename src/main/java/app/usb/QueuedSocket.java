/*
 * Keeps a TCP link with a send queue and a heartbeat, and reports its state and incoming data to
 * an Android Handler. After setHost, setPort and optionally setHandler, connect() drops the old
 * link and opens a new one on a background thread through NetworkBinder.createSocket. That thread
 * starts a QueueWriter, which drains the shared sendQueue to the socket, and a timer that enqueues
 * the heartbeat every second. It then stays in a read loop. close() serves both paths: it nulls
 * the socket, which ends the writer, and closes the streams, which ends the reader.
 */
package app.usb;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.model.ConfigureInfo;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

public class QueuedSocket extends Socket {

    /**
     * socket队列
     */
    private final ArrayBlockingQueue<byte[]> sendQueue = new ArrayBlockingQueue<>(queueCapacity);
    /**
     * socket队列最大容量
     */
    public static int queueCapacity = 2048;
    /**
     * socket客户端
     */
    private Socket socket;
    /**
     * socket用于发送数据的
     */
    private OutputStream outputStream;
    /**
     * socket用于接收数据的
     */
    private InputStream inputStream;
    /**
     * 状态及数据回调handler
     */
    private Handler handler;
    /**
     * host地址
     */
    private String host;
    /**
     * 端口地址
     */
    private int port;

    /**
     * 1秒钟的心跳定时器
     */
    private Timer heartbeatTimer;

    /**
     * 心跳包
     */
    private static final byte[] heartbeatBytes = {0x00, 0x01, 0x02, 0x03
            , 0x04, 0x05, 0x06, 0x07, 0x08, 0x09
            , '%', '%'};


    /**
     * 连接
     */
    public void connect() {
        // The queue is cleared before the thread starts, so data queued for the previous link is
        // not written to the new one.
        sendQueue.clear();
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Closing first releases any earlier socket and timer of this object, so each
                // QueuedSocket has only one live link.
                QueuedSocket.this.close();
                Socket own = null;
                try {
                    // own keeps this attempt's socket, since the shared socket field may be
                    // replaced by a later connect() running on another thread.
                    socket = own = NetworkBinder.getInstance().createSocket(QueuedSocket.this.host, QueuedSocket.this.port);
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    if (handler != null) {
                        // Any pending delayed 2703 from an earlier failure or read is removed
                        // before 2701 reports the new connection.
                        handler.removeMessages(2703);
                        handler.sendEmptyMessage(2701);
                    }
                    QueueWriter queueWriter = new QueueWriter();
                    queueWriter.start();

                    heartbeatTimer = new Timer();
                    heartbeatTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            enqueue(heartbeatBytes);
                        }
                    }, 0, 1000);

                    // isConnected() stays true once a connection has been made, so this loop is
                    // left through an exception or at the end of the stream.
                    while (socket.isConnected()) {
                        if (ConfigureInfo.checkTcp) {
                            if (handler != null) {
                                handler.removeMessages(2703);
                                // The message is re-armed before every blocking read, so with
                                // checkTcp on, 2703 reaches the handler only if one read waits 15
                                // s. For example, data at 0 s and at 10 s moves it to 25 s.
                                handler.sendEmptyMessageDelayed(2703, 15 * 1000);
                            }
                        }
                        // A new 1 MiB buffer is allocated for each read, and the bytes are then
                        // copied into an array of the exact count, so the message holds only what
                        // was read.
                        byte[] buffer = new byte[1024*1024];
                        int byteCount = inputStream.read(buffer);
                        if (byteCount < 0) {
                            throw new EOFException();
                        }
                        // A read of 0 bytes sends no message.
                        if (handler != null && byteCount > 0) {
                            byte[] data = new byte[byteCount];
                            System.arraycopy(buffer, 0, data, 0, data.length);
                            Message message = new Message();
                            message.obj = data;
                            message.what = 2702;
                            handler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    // A later connect() has closed this socket: the link is its own now.
                    if (own != null && own != socket) {
                        return;
                    }
                    // A failure closes this object and posts 2703 after 5 s, replacing any pending
                    // 15 s one.
                    QueuedSocket.this.close();
                    if (handler != null) {
                        handler.removeMessages(2703);
                        handler.sendEmptyMessageDelayed(2703, 5000);
                    }
                }
            }
        }.start();
    }

    /**
     * 待发送数据入队
     *
     * @param dataArray 带发送数据 数组格式
     */
    public void enqueue(byte[] dataArray) {
        // The queue is sized from the static queueCapacity when the instance is built, so a later
        // change affects only new instances. offer does not block: it returns false and drops the
        // array when the queue is full.
        sendQueue.offer(dataArray);
    }

    /**
     * 设置主线程通知 handler
     *
     * @param handler 主线程handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 设置主机地址
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * 设置端口号
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 队列 循环写
     */
    class QueueWriter extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                // The loop ends once close() has nulled socket. An empty queue is polled every 10
                // ms rather than waited on, so the writer notices that.
                while (socket != null && socket.isConnected()) {
                    if (!sendQueue.isEmpty()) {
                        outputStream.write(sendQueue.poll());
                        outputStream.flush();
                    } else {
                        Thread.sleep(10);
                    }
                }
                sendQueue.clear();
            } catch (Exception e) {
            }
        }
    }


    /**
     * 断开连接 释放资源
     */
    @Override
    public void close() {
        sendQueue.clear();
        try {
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
            }
            if (socket != null) {
                // Closing the socket makes a read blocked in connect()'s thread throw, which takes
                // that thread to its catch.
                socket.close();
                socket = null;
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }

        } catch (Exception e) {
        }
    }
}
