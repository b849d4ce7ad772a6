/*
 * Runs the video stream: it opens a transport, feeds the received bytes into VNDK and hands frames
 * to a FrameListener. start() uses the USB accessory link when it reports connected; otherwise it
 * builds a TcpClient or UdpClient according to PlayInfo.transportMode, and these call back
 * onConnected, onData and onConnectFailed. The first onConnected of a start/stop cycle creates the
 * VNDK stream, initialises the H264 decoder when needed and starts FrameReader. FrameReader either
 * shows each frame at once or queues it for a scheduled FrameDispatcher. reconnectTask rebuilds
 * the client after failures, after no network, or after 15 s without TCP data.
 */
package app.usb;

import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.Define.FrameInfo;
import com.valdelix.sdk.VNDK;

import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.core.app.base.AppContext;

public class StreamManager implements StreamCallback {

    private static StreamManager instance;

    private StreamManager() {
    }

    /**
     * Creates the instance on the first call; its mainHandler is tied to the looper of the thread
     * making that call, so reconnectTask always runs on that thread.
     */
    public static StreamManager getInstance() {
        if (instance == null) {
            instance = new StreamManager();
        }
        return instance;
    }

    /**
     * 回调主线程Handler
     */
    private final Handler mainHandler = new Handler(Looper.myLooper());

    /**
     * 主机IP
     */
    private String host;

    /**
     * 用于TCP连接
     */
    private TcpClient tcpClient;

    /**
     * 用于UDP连接
     */
    private UdpClient udpClient;
    /**
     * 视频流相关统计监听类
     */
    private StreamObserver statsListener;
    /**
     * 视频流相关统计 定时器
     */
    private Timer timer;

    /**
     * 视频流回调监听类  用于 送显
     */
    private FrameListener frameListener;

    /**
     * 是否已经开始了接收视频流
     */
    private boolean started = false;
    /**
     * UDP会话ID
     */
    private int sessionId;

    /**
     * 用于获取视频流的线程
     */
    private FrameReader decodeThread;
    /**
     * 视频流相关统计数据
     */
    private int frameCount; //    统计帧数
    /**
     * Both counters grow only while statsListener is set: frameCount for each frame passed on, and
     * byteCount by each onData length.
     */
    private int byteCount;  //    统计视频流大小


    /**
     * 缓存数
     */
    public static int bufferSize;

    /**
     * 每帧间隔 微秒
     */
    public static long frameIntervalMicros;

    /**
     * 帧队列
     */
    private final ArrayBlockingQueue<FrameInfo> frameQueue = new ArrayBlockingQueue<>(50);
    /**
     * 帧线程分发开始标志
     */
    private boolean dispatcherStarted = false;

    /**
     * 开始分发任务
     */
    private ScheduledExecutorService scheduler;

    /**
     * 重连任务
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Runs only when posted. If AppContext reports a connection, it closes the current
            // client and builds a new one on the same fixed ports as start(); otherwise it
            // re-posts itself every 5 s until a connection appears.
            LogUtils.infoWithFlag("重连 检查", AppContext.isConnected());
            if (AppContext.isConnected()) {
                if (PlayInfo.transportMode == PlayInfo.TransportMode.TCP) {
                    if (tcpClient != null) {
                        tcpClient.close();
                    }
                    // Closing first nulls the old client's callback, so its failing thread no
                    // longer reaches onConnectFailed.
                    tcpClient = new TcpClient(host, 8888, StreamManager.this);
                    tcpClient.connect();
                } else if (PlayInfo.transportMode == PlayInfo.TransportMode.UDP) {
                    if (udpClient != null) {
                        udpClient.close();
                    }
                    // UdpClient calls onConnected or onConnectFailed inside its constructor, on
                    // this thread, before udpClient is reassigned.
                    udpClient = new UdpClient(host, sessionId, 8888, 8080, StreamManager.this);
                    udpClient.startHeartbeat();
                }
            } else {
                mainHandler.removeCallbacks(this);
                mainHandler.postDelayed(this, 5000);
            }
        }
    };

    /**
     * 视频流接收线程
     * 循环从SDK取出一帧, 按需解码后送显
     */
    private class FrameReader extends Thread {
        public FrameReader() {
        }

        @Override
        public void run() {
            super.run();
            // Runs until stop() interrupts it; a null from VNDK.getOneFrame() is skipped and the
            // loop polls again.
            while (!Thread.interrupted()) {
                byte[] oneFrame = VNDK.getOneFrame();
                if (oneFrame != null) {
                    /*长度为5的数据: 请求I帧*/
                    if (oneFrame.length == 5) {
                        LogUtils.debug("发送请求I帧");
                        // The one-byte request goes out through AppContext, and the 5-byte marker
                        // itself is neither queued nor shown.
                        AppContext.getInstance().sendData(new byte[]{'\'',});
                        continue;
                    }
                    // The buffered path needs both bufferSize and frameIntervalMicros to be
                    // nonzero; otherwise each frame goes straight to the listener below.
                    if (bufferSize != 0 && frameIntervalMicros != 0) {
                        /*缓存逻辑处理*/
                        FrameInfo frameTmp;
                        // Only H264 is decoded here; other types, H264_VGA included, are queued
                        // raw with width and height -1. An H264 frame that decodes to no picture
                        // is dropped.
                        if (PlayInfo.streamType == PlayInfo.StreamType.H264) {
                            frameTmp = VNDK.decodeH264(oneFrame);
                            if (frameTmp.getFrame() == null) {
                                continue;
                            }
                            frameWidth = frameTmp.getWidth();
                            frameHeight = frameTmp.getHeight();
                        } else {
                            frameTmp = new FrameInfo(oneFrame, -1, -1);
                        }
                        if (statsListener != null) {
                            frameCount++;
                        }
                        // The oldest frames beyond bufferSize are shown at once rather than
                        // discarded, so a backlog plays faster instead of skipping. For example,
                        // bufferSize 3 with 4 queued shows 1 immediately and leaves 3 before the
                        // new frame is added.
                        while (frameQueue.size() > bufferSize) {
                            FrameInfo frameInfo = frameQueue.poll();
                            LogUtils.debug("超过缓存数 快速播放");
                            if (frameListener != null) {
                                frameListener.onFrame(frameInfo.getWidth(), frameInfo.getHeight(), frameInfo.getFrame());
                            }
                        }
                        // offer does not block; if all 50 slots are full, the new frame is lost.
                        frameQueue.offer(frameTmp);
                        if (!dispatcherStarted) {
                            dispatcherStarted = true;
                            scheduler = Executors.newSingleThreadScheduledExecutor();
                            // The dispatcher is created once per start(). Its first run waits
                            // bufferSize intervals so the queue can fill, and then it fires every
                            // frameIntervalMicros; for example, bufferSize 5 and 40000 µs give a
                            // first frame at 200 ms and then one every 40 ms.
                            scheduler.scheduleAtFixedRate(new FrameDispatcher(),
                                    bufferSize * frameIntervalMicros,
                                    frameIntervalMicros,
                                    TimeUnit.MICROSECONDS);
                        }
                    } else {
                        /*无缓存 直接送显*/
                        if (PlayInfo.streamType == PlayInfo.StreamType.H264) {
                            FrameInfo frameInfo = VNDK.decodeH264(oneFrame);
                            frameWidth = frameInfo.getWidth();
                            frameHeight = frameInfo.getHeight();
                            if (frameInfo.getFrame() != null && frameListener != null) {
                                if (statsListener != null) {
                                    frameCount++;
                                }
                                frameListener.onFrame(frameInfo.getWidth(), frameInfo.getHeight(), frameInfo.getFrame());
                            }
                        } else {
                            if (frameListener != null) {
                                if (statsListener != null) {
                                    frameCount++;
                                }
                                frameListener.onFrame(-1, -1, oneFrame);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 定时器线程
     * 负责从队列中发送数据
     */
    private class FrameDispatcher implements Runnable {

        @Override
        public void run() {
            // The poll does not block: a tick that finds the queue empty shows nothing, so
            // dispatch never waits for the reader.
            FrameInfo frameInfo = frameQueue.poll();
            if (frameInfo != null && frameListener != null) {
                frameListener.onFrame(frameInfo.getWidth(), frameInfo.getHeight(), frameInfo.getFrame());
            }
        }
    }

    /**
     * Holds the last decoded H264 size, written by FrameReader on each decode.
     */
    private int frameWidth;
    private int frameHeight;

    /**
     * 解除统计监听
     */
    public void detachStatsListener() {
        statsListener = null;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onData(byte[] data, int dataLength) {
        if (statsListener != null) {
            byteCount += dataLength;
        }
        if (PlayInfo.is872()) {
            VNDK.add872Stream(data, dataLength);
        } else {
            VNDK.addStream(data, dataLength);
        }
        // In TCP mode each chunk pushes reconnectTask 15 s ahead, so it runs only after 15 s
        // without data; chunks at 0 s and 10 s, for example, move it to 25 s.
        if (tcpClient != null && PlayInfo.transportMode == PlayInfo.TransportMode.TCP) {
            mainHandler.removeCallbacks(reconnectTask);
            mainHandler.postDelayed(reconnectTask, 15000);
        }
    }

    /**
     * 成功 连接
     */
    @Override
    public void onConnected() {
        LogUtils.info("初始化/连接 成功");
        // started limits stream creation, decoder set-up and the FrameReader to the first success
        // after start(); later reconnects only notify AppContext.
        if (!started) {
            started = true;
            VNDK.createStream(PlayInfo.streamType.getType());
            if (PlayInfo.streamType == PlayInfo.StreamType.H264 || PlayInfo.streamType == PlayInfo.StreamType.H264_VGA) {
                boolean success = VNDK.initDecodeH264();
                if (!success) {
                    // The exception is thrown on the thread that called onConnected. TcpClient's
                    // connect thread catches it and reports onConnectFailed, while UdpClient's
                    // constructor lets it propagate to its caller.
                    throw new RuntimeException("初始化解码器失败");
                }
            }
            if (decodeThread == null) {
                decodeThread = new FrameReader();
                decodeThread.start();
            }
        }
        AppContext.getInstance().onStreamConnected();
    }

    /**
     * 初始化失败
     */
    @Override
    public void onConnectFailed() {

        LogUtils.info("初始化/连接 失败");
        // Any pending reconnect is replaced with one 3 s ahead, so repeated failures leave only
        // one scheduled attempt.
        mainHandler.removeCallbacks(reconnectTask);
        mainHandler.postDelayed(reconnectTask, 3000);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 设置帧监听
     *
     * @param frameListener 视频帧监听 回调 (非主线程)
     */
    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * 帧回调 监听类
     */
    public interface FrameListener {
        void onFrame(int width, int height, byte[] buffer);
    }

    /**
     * 视频流数据统计接口
     */
    public interface StreamObserver {
    }


    /**
     * 视频流开始 基础配置开始
     */
    public void start() {
        LogUtils.info("-------start------");
        // The flag is reset so that the first buffered frame of this run creates a new scheduler,
        // since stop() shut the old one down.
        dispatcherStarted = false;
        if (AppContext.isConnected()) {
            // A connected USB accessory link takes priority over TCP and UDP and polls into this
            // callback.
            if (UsbAccessoryLink.getInstance().isConnected()) {
                UsbAccessoryLink.getInstance().startPolling(this);
            } else {
                if (PlayInfo.transportMode == PlayInfo.TransportMode.TCP) {
                    tcpClient = new TcpClient(host, 8888, this);
                    tcpClient.connect();
                } else if (PlayInfo.transportMode == PlayInfo.TransportMode.UDP) {
                    udpClient = new UdpClient(host, sessionId, 8888, 8080, StreamManager.this);
                    udpClient.startHeartbeat();
                }
            }
        } else {
            // With no connection nothing is opened yet, and reconnectTask keeps checking every 5
            // s.
            mainHandler.removeCallbacks(reconnectTask);
            mainHandler.postDelayed(reconnectTask, 5000);
        }
    }

    /**
     * 视频流结束 释放资源
     */
    public void stop() {
        LogUtils.info("-------stop------");
        // Cleared so the next onConnected recreates the VNDK stream and decoder that are released
        // at the end of this method.
        started = false;
        mainHandler.removeCallbacks(reconnectTask);
        UsbAccessoryLink.getInstance().stopPolling();
        if (decodeThread != null) {
            decodeThread.interrupt();
            // The stream and decoder are released below only after the reader has left them.
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            decodeThread = null;
        }
        if (tcpClient != null) {
            tcpClient.close();
            tcpClient = null;
        }
        if (udpClient != null) {
            udpClient.close();
            udpClient = null;
        }
        // The scheduler is shut down after the reader has been joined, so no new dispatcher can be
        // created afterwards; clear() then drops the queued frames.
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        frameQueue.clear();
        // Zeroing both values makes the next run unbuffered unless they are set again before
        // frames arrive.
        bufferSize = 0;
        frameIntervalMicros = 0L;
        VNDK.releaseStream();
        VNDK.releaseDecode();
    }
}
