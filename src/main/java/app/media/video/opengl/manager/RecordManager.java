/*
 * Forwards recording commands from any caller thread to a single background looper thread, so the
 * queued calls into the RecordEncoder singleton run one at a time and in the order they were sent.
 * The public methods pack their arguments into messages for RecordHandler, which unpacks them on
 * that thread and calls the matching RecordThread method. Each of those methods takes the thread's
 * lock and calls the encoder. A few setters (audio encoding, applyFilter, output path, offset and
 * scale mode) skip the queue and call the encoder directly on the caller's thread. startThread
 * must run first and blocks until the handler exists; release drops pending frames, queues stop
 * and quit, and detaches the thread.
 */
package app.media.video.opengl.manager;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.media.video.opengl.encoder.VideoEncoder.RecordConfig;
import app.media.video.opengl.filter.type.FilterType;
import app.media.video.opengl.layout.PositionMode;

import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.utils.FileLogger;

import java.lang.ref.WeakReference;

public final class RecordManager {

    /**
     * Created on the first getInstance call. Nothing in this class resets it, unlike
     * encoderThread, so the same manager outlives each release.
     */
    private static RecordManager instance;

    /**
     * Set by startThread and cleared by release. While it is null, the methods that check it drop
     * their call without any error.
     */
    private RecordThread encoderThread;

    /**
     * Kept here so getOutputPath can answer without the encoder thread. It is also pushed to the
     * encoder right away in setOutputPath.
     */
    private String outputPath;

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /**
     * Queued rather than applied directly, so the filter change reaches the encoder after any
     * frames already waiting in the queue.
     */
    public void changeFilter(final FilterType type) {
        if (encoderThread == null) {
            return;
        }
        // The handler is null only before run has created it or after the loop has ended. Because
        // startThread waits for readiness, a thread that is still set normally has a handler.
        RecordHandler handler = encoderThread.getHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RecordHandler.CHANGE_FILTER, type));
        }
    }

    /**
     * Each packet becomes its own DRAW_FRAME message. RendererManager.renderFrame calls this for
     * every frame it receives, and release removes any of these messages that are still waiting.
     */
    public void sendRecordFrame(DataPacket packet) {
        if (encoderThread == null) {
            return;
        }
        RecordHandler handler = encoderThread.getHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RecordHandler.DRAW_FRAME, packet));
        }
    }

    /**
     * Like initRecorder, setAudioRecording, setFrameRate, setFlipped and startRecording, this
     * requires startThread to have run and release not to have run. Otherwise encoderThread is
     * null here.
     */
    public void setHighDefinition(boolean flag) {
        RecordHandler handler = encoderThread.getHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RecordHandler.SET_HIGH_DEFINITION, flag));
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * fps and bitrate travel in the message's int fields arg1 and arg2. The config travels in obj,
     * so no boxing is needed for the two numbers.
     */
    public void initRecorder(int fps, int bitrate, RecordConfig config) {
        RecordHandler handler = encoderThread.getHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RecordHandler.INIT_RECORDER, fps, bitrate, config));
        }
    }

    /**
     * awaitReady blocks the caller until run has prepared the looper and created the handler.
     * Because of this, getHandler returns non-null as soon as this method returns.
     */
    public void startThread() {
        encoderThread = new RecordThread();
        encoderThread.start();
        encoderThread.awaitReady();
    }

    public void setDisplaySize(int width, int height) {
        if (encoderThread == null) {
            return;
        }
        RecordHandler handler = encoderThread.getHandler();
        if (handler != null) {
            // Width and height travel as arg1 and arg2 and are read back in the same order by
            // RecordHandler.
            handler.sendMessage(handler.obtainMessage(RecordHandler.SET_DISPLAY_SIZE, width, height));
        }
    }

    public void setAudioRecording(boolean flag) {
        RecordHandler handler = encoderThread.getHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RecordHandler.SET_AUDIO_RECORDING, flag));
        }
    }

    /**
     * Runs on the caller's thread without the record thread's lock. It is therefore not ordered
     * with messages still waiting in the queue.
     */
    public void setAudioEncoding(boolean flag) {
        RecordEncoder encoder = RecordEncoder.getInstance();
        encoder.setAudioEncoding(flag);
    }

    /**
     * Unlike changeFilter, this calls the encoder at once on the caller's thread instead of
     * queueing the change behind pending frames.
     */
    public void applyFilter(FilterType type) {
        RecordEncoder encoder = RecordEncoder.getInstance();
        encoder.applyFilter(type);
    }

    public void setFrameRate(int frameRate) {
        RecordHandler handler = encoderThread.getHandler();
        if (handler != null) {
            // The int is boxed into an Integer in obj and unboxed by the cast in handleMessage.
            handler.sendMessage(handler.obtainMessage(RecordHandler.SET_FRAME_RATE, frameRate));
        }
    }

    public void setFlipped(boolean flag) {
        RecordHandler handler = encoderThread.getHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RecordHandler.SET_FLIPPED, flag));
        }
    }

    /**
     * Does not need the encoder thread, so it works before startThread and after release.
     */
    public void setOutputPath(String path) {
        this.outputPath = path;
        RecordEncoder encoder = RecordEncoder.getInstance();
        encoder.setOutputPath(path);
    }

    public void setTextureSize(int width, int height) {
        if (encoderThread == null) {
            return;
        }
        RecordHandler handler = encoderThread.getHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RecordHandler.SET_TEXTURE_SIZE, width, height));
        }
    }

    /**
     * Also applied directly on the caller's thread, so it is not ordered with queued messages.
     */
    public void setOffset(float x, float y) {
        RecordEncoder encoder = RecordEncoder.getInstance();
        encoder.setOffset(x, y);
    }

    public void setScaleMode(PositionMode scaleMode, float scale) {
        RecordEncoder encoder = RecordEncoder.getInstance();
        encoder.setScaleMode(scaleMode, scale);
    }

    /**
     * The EGLContext is handed to the record thread in obj, and the encoder uses it there.
     */
    public void startRecording(EGLContext context) {
        RecordHandler handler = encoderThread.getHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RecordHandler.START_RECORDING, context));
        }
    }


    /**
     * encoderThread is cleared before the thread has run the queued messages, so stopRecording may
     * still be running when this method returns. Nothing here waits for the thread to finish.
     */
    public void release() {
        if (encoderThread == null) {
            return;
        }
        RecordHandler handler = encoderThread.getHandler();
        if (handler != null) {
            // Pending frames are discarded first so that no queued frame is drawn between the stop
            // and the quit.
            handler.removeMessages(RecordHandler.DRAW_FRAME);
            handler.sendMessage(handler.obtainMessage(RecordHandler.STOP_RECORDING));
            // QUIT is sent last: Looper.quit ends the loop without running anything still queued
            // behind it, so STOP_RECORDING must come before it.
            handler.sendMessage(handler.obtainMessage(RecordHandler.QUIT));
        }
        encoderThread = null;
    }

    /**
     * Runs every message on the record thread's looper. Messages with two ints use arg1 and arg2,
     * and messages with a single value carry it in obj.
     */
    private static class RecordHandler extends Handler {

        public static final int INIT_RECORDER = 0;
        public static final int START_RECORDING = 1;
        public static final int FRAME_AVAILABLE = 2;
        public static final int STOP_RECORDING = 4;
        public static final int PAUSE_RECORDING = 5;
        public static final int RESUME_RECORDING = 6;
        public static final int SET_FRAME_RATE = 7;
        public static final int SET_HIGH_DEFINITION = 8;
        public static final int SET_AUDIO_RECORDING = 9;
        public static final int QUIT = 10;
        public static final int SET_TEXTURE_SIZE = 11;
        public static final int SET_DISPLAY_SIZE = 12;
        public static final int DRAW_FRAME = 13;
        public static final int SET_FLIPPED = 14;
        public static final int CHANGE_FILTER = 15;

        /**
         * The thread is held weakly. If get returns null, the message is logged and dropped
         * instead of being dispatched.
         */
        private WeakReference<RecordThread> encoderRef;

        public RecordHandler(RecordThread encoder) {
            encoderRef = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;

            RecordThread encoder = encoderRef.get();
            if (encoder == null) {
                Log.w("RecordManager", "RecordHandler.handleMessage: encoder is null");
                return;
            }

            // A what value with no case here throws on the record thread, which ends its loop.
            switch (what) {
                case INIT_RECORDER:
                    encoder.initRecorder(inputMessage.arg1, inputMessage.arg2, (RecordConfig) inputMessage.obj);
                    break;
                case START_RECORDING:
                    encoder.startRecording((EGLContext) inputMessage.obj);
                    break;
                case STOP_RECORDING:
                    encoder.stopRecording();
                    break;
                case PAUSE_RECORDING:
                    encoder.pauseRecording();
                    break;
                case RESUME_RECORDING:
                    encoder.resumeRecording();
                    break;
                case SET_FRAME_RATE:
                    encoder.setFrameRate((Integer) inputMessage.obj);
                    break;
                case SET_HIGH_DEFINITION:
                    encoder.setHighDefinition((Boolean) inputMessage.obj);
                    break;
                case SET_AUDIO_RECORDING:
                    encoder.setAudioRecording((Boolean) inputMessage.obj);
                    break;
                case SET_DISPLAY_SIZE:
                    encoder.setDisplaySize(inputMessage.arg1, inputMessage.arg2);
                    break;
                case SET_TEXTURE_SIZE:
                    encoder.setTextureSize(inputMessage.arg1, inputMessage.arg2);
                    break;
                case FRAME_AVAILABLE:
                    encoder.onFrameAvailable();
                    break;
                case QUIT:
                    // This handler was created on the record thread, so myLooper is that thread's
                    // looper. Quitting it makes Looper.loop in run return.
                    Looper.myLooper().quit();
                    break;
                case DRAW_FRAME:
                    encoder.drawFrame((DataPacket) inputMessage.obj);
                    break;
                case SET_FLIPPED:
                    encoder.setFlipped((Boolean) inputMessage.obj);
                    break;
                case CHANGE_FILTER:
                    encoder.changeFilter((FilterType) inputMessage.obj);
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what = " + what);
            }
        }
    }

    /**
     * Owns the looper that RecordHandler runs on. Its lock serves both the startup handshake in
     * awaitReady and run, and it wraps every call into RecordEncoder made from this class.
     */
    private static class RecordThread extends Thread {

        private final Object lock = new Object();
        private RecordHandler handler;
        /**
         * Set under lock in run once the handler exists, and cleared after the loop exits.
         * awaitReady waits on this flag.
         */
        private boolean ready;

        void changeFilter(final FilterType type) {

            FileLogger.log("changeFilter");
            Log.d("RecordManager", "changeFilter");
            // Every encoder call from this class goes through the same lock, so two of them never
            // overlap.
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.changeFilter(type);
            }
        }

        void resumeRecording() {

            Log.d("RecordManager", "continue recording");
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.resumeRecording();
            }
        }

        void drawFrame(DataPacket packet) {

            Log.d("RecordManager", "draw recording frame");
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.drawFrame(packet);
            }
        }

        void setHighDefinition(boolean flag) {

            Log.d("RecordManager", "enable highDefinition ? " + flag);
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.setHighDefinition(flag);
            }
        }

        void onFrameAvailable() {

            Log.d("RecordManager", "frame available");
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.onFrameAvailable();
            }
        }

        public RecordHandler getHandler() {
            return handler;
        }

        void initRecorder(int fps, int bitrate, RecordConfig config) {

            Log.d("RecordManager", "init recorder");
            FileLogger.log("init recorder");
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.initRecorder(fps, bitrate, config);
            }
        }

        void pauseRecording() {

            Log.d("RecordManager", "pause recording");
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.pauseRecording();
            }
        }

        void setDisplaySize(int width, int height) {

            Log.d("RecordManager", "setDisplaySize");
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.setDisplaySize(width, height);
            }
        }

        void setAudioRecording(boolean flag) {

            FileLogger.log("enable audio recording ? " + flag);
            Log.d("RecordManager", "enable audio recording ? " + flag);
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.setAudioRecording(flag);
            }
        }

        void setFrameRate(int frameRate) {

            Log.d("RecordManager", "set frame rate: " + frameRate);
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.setFrameRate(frameRate);
            }
        }

        void setFlipped(boolean flag) {

            Log.d("RecordManager", "set frame rate: " + flag);
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.setFlipped(flag);
            }
        }

        void setTextureSize(int width, int height) {

            Log.d("RecordManager", "setTextureSize");
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.setTextureSize(width, height);
            }
        }

        void startRecording(EGLContext context) {

            FileLogger.log("start recording");
            Log.d("RecordManager", " start recording");
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.startRecording(context);
            }
        }

        void stopRecording() {

            FileLogger.log("stop recording");
            Log.d("RecordManager", "stop recording");
            synchronized (lock) {
                RecordEncoder encoder = RecordEncoder.getInstance();
                encoder.stopRecording();
            }
        }

        /**
         * The wait sits in a loop so that a spurious wakeup does not return before ready is set.
         * Interrupts are swallowed, and the wait simply continues until run signals.
         */
        void awaitReady() {

            synchronized (lock) {
                while (!ready) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ie) {
                        // ignore
                    }
                }
            }
        }

        public void run() {

            // Looper.prepare must come before the Handler is constructed, because the no-argument
            // Handler constructor binds to the current thread's looper and throws if there is
            // none.
            Looper.prepare();
            synchronized (lock) {
                // The handler and the flag are set inside the lock before notify, so a caller
                // woken in awaitReady sees both.
                handler = new RecordHandler(this);
                ready = true;
                Log.d("RecordManager", "Record thread running");
                lock.notify();
            }
            // Blocks here and dispatches messages until QUIT calls quit on this looper.
            Looper.loop();
            Log.d("RecordManager", "Record thread exiting");
            // Once the loop ends, getHandler returns null, so the manager's null checks on the
            // handler skip further sends.
            synchronized (lock) {
                ready = false;
                handler = null;
            }
        }
    }
}
