/*
 * Keeps a TCP stream client that reports to a StreamCallback. connect() opens the socket through
 * NetworkBinder on a new thread, calls onConnected, starts a one-second heartbeat and then hands
 * each read to onData. Any exception reports onConnectFailed and closes the client. close() nulls
 * the callback first, so after it nothing more reaches the owner, even if the reader thread then
 * fails.
 */
package app.usb;

import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class TcpClient {

    private String host;
    private int port;
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;

    private StreamCallback streamCallback;

    private boolean running = false;

    public TcpClient(String host, int port, StreamCallback streamCallback) {
        this.host = host;
        this.port = port;
        this.streamCallback = streamCallback;

        // The last two heartbeat bytes depend on PlayInfo.cameraIndex as read when the client is
        // built; later changes to it do not affect this instance.
        if(PlayInfo.cameraIndex==0){
            heartbeatPayload = new byte[]{0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09, '(', '('};
        } else {
            heartbeatPayload = new byte[]{0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09, '0', '0'};

        }
    }


    /**
     * 断开连接 释放资源
     */
    public void close() {
        try {
            // Nulling the callback first means that a read which fails because of this close() no
            // longer triggers onConnectFailed.
            streamCallback = null;
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
            }
            if (socket != null) {
                // Closing the socket unblocks the reader thread's read, which then exits through
                // its catch.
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

    /**
     * TCP连接
     */
    public void connect() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    LogUtils.info("准备创建tcp");
                    socket = NetworkBinder.getInstance().createSocket(host, port);
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    // onConnected runs before running is set and before the heartbeat starts; if
                    // it throws, the catch reports failure and closes this client.
                    streamCallback.onConnected();
                    running = true;

                    heartbeatTimer = new Timer();
                    // The timer thread writes the payload at once and then every 1000 ms. Write
                    // errors are ignored here, so a broken link shows up only in the read loop.
                    heartbeatTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (outputStream != null) {
                                try {
                                    outputStream.write(heartbeatPayload);
                                    outputStream.flush();
                                } catch (Exception e) {
                                }

                            }
                        }
                    }, 0, 1000);

                    byte[] buffer = new byte[1024 * 1024];
                    while (running) {
                        int readSize = inputStream.read(buffer);
                        // The buffer is reused for every read, so each chunk is copied into its
                        // own array before it is passed on.
                        byte[] dataBuffer = new byte[readSize];
                        System.arraycopy(buffer, 0, dataBuffer, 0, readSize);
                        if (streamCallback != null) {
                            streamCallback.onData(dataBuffer, readSize);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // onConnectFailed must come before close(), which would null the callback and
                    // suppress it.
                    if (streamCallback != null) {
                        streamCallback.onConnectFailed();
                    }
                    running = false;
                    close();
                }
            }
        }.start();
    }

    /**
     * 1秒钟的心跳定时器
     */
    private Timer heartbeatTimer;

    /**
     * 心跳包
     */
    private final byte[] heartbeatPayload;

}
