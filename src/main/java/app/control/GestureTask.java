/*
 * A worker thread that polls for the newest frame given to feedFrame and runs hand detection on
 * it, sending a message to the handler when a hand is found. Frames are swapped out under the
 * object's lock, so only the latest unchecked frame is examined and older ones are overwritten.
 * mode, recording and clean are set from other threads and decide whether detection runs.
 */
package app.control;

import android.os.Handler;

import com.valdelix.macrochip.sdk.JNIManage;

/**
 * Gesture shooting: looks for a hand in the newest video frame. In photo mode (1) a hand starts
 * the countdown (180501) that ends in a photo; in video mode (0) it toggles recording (180502).
 * After a gesture it waits for setClean(true), sent once the shot is done, before looking again.
 */
public class GestureTask extends Thread {

    private final Handler handler;
    private int mode;
    /**
     * Holds only the newest frame; run() takes it and sets this to null, so each frame is checked
     * once.
     */
    private byte[] frame;
    private int width;
    private int height;
    private boolean recording;
    /**
     * Starts true so the first gesture is accepted; run() clears it after each detection.
     */
    private boolean clean = true;
    /**
     * volatile so the write in stopThread is seen by the loop on this thread.
     */
    private volatile boolean running = true;

    public GestureTask(Handler handler) {
        this.handler = handler;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized void feedFrame(byte[] frame, int width, int height) {
        this.frame = frame;
        this.width = width;
        this.height = height;
    }

    /** A photo gesture is not taken while a recording runs. */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }

    public void stopThread() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            byte[] f;
            int w, h;
            synchronized (this) {
                f = frame;
                w = width;
                h = height;
                frame = null;
            }
            // Waits 20 ms when there is no new frame, a gesture is still being handled, or a photo
            // gesture would fall during a recording.
            if (f == null || !clean || (mode == 1 && recording)) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread, just as stopThread does.
                    return;
                }
                continue;
            }
            // running is checked again because stopThread may have been called during detection;
            // clean is cleared before sending so the same hand does not fire twice.
            if (JNIManage.detectHand(f, w, h) && running) {
                clean = false;
                handler.sendEmptyMessage(mode == 1 ? 180501 : 180502);
            }
        }
    }
}
