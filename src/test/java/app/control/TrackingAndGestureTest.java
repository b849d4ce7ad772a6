/*
 * Tests visual tracking and gesture shooting through one handler whose callback records each
 * message's what and obj in messages. FollowView turns touches into a box, that box and a
 * synthetic I420 frame go to YuvFrameThread, and AxisSmoother turns the box centre into a pan
 * value; GestureTask gets frames through feedFrame. await idles the main looper until a message
 * with a given code arrives, and each worker thread is stopped in a finally block.
 */
package app.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sj.baselibrary.view.FollowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.drone.util.AxisSmoother;

/** Visual tracking (FollowView → YuvFrameThread → AxisSmoother) and gesture shooting (GestureTask). */
@RunWith(RobolectricTestRunner.class)
public class TrackingAndGestureTest {

    private final List<Object[]> messages = new ArrayList<>();
    /**
     * Each message is stored as {what, obj} so tests can look it up by code and read its payload.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(new Object[]{msg.what, msg.obj}));

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Idles the main looper until a message with this code arrives or 3 s pass. */
    private Object[] await(int what) throws InterruptedException {
        // 300 rounds with a 10 ms sleep give the worker about 3 s to post.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] m : messages) {
                if ((int) m[0] == what) {
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + what);
    }

    /** An I420 frame of the given chroma (128/128 is grey, 100/150 is skin). */
    private static byte[] frame(int w, int h, int u, int v) {
        // I420 size is w*h luma plus two quarter-size chroma planes; 64×36 gives 2304 + 576 + 576
        // = 3456 bytes.
        byte[] f = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            // The luma plane gets a repeating pattern rather than a flat value.
            f[i] = (byte) (i * 37 % 251);
        }
        Arrays.fill(f, w * h, w * h + w * h / 4, (byte) u);
        Arrays.fill(f, w * h + w * h / 4, f.length, (byte) v);
        return f;
    }

    @Test
    public void drawnBoxIsTrackedAndSteersTheRocker() throws Exception {
        FollowView followView = new FollowView(RuntimeEnvironment.getApplication());
        followView.layout(0, 0, 1280, 720);
        int[] started = new int[4];
        boolean[] stopped = {false};
        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void onFollowStart(int x, int y, int w, int h) {
                started[0] = x;
                started[1] = y;
                started[2] = w;
                started[3] = h;
            }

            @Override
            public void onFollowStop() {
                stopped[0] = true;
            }
        });
        // Touch is off until tracking is confirmed.
        touch(followView, MotionEvent.ACTION_DOWN, 800, 200);
        touch(followView, MotionEvent.ACTION_UP, 1000, 400);
        // Before setTouch(true) the drag reports nothing, so started stays all zeros.
        assertArrayEquals(new int[4], started);

        followView.setTouch(true);
        touch(followView, MotionEvent.ACTION_DOWN, 800, 200);
        touch(followView, MotionEvent.ACTION_MOVE, 900, 300);
        touch(followView, MotionEvent.ACTION_UP, 1000, 400);
        // Down at (800, 200) and up at (1000, 400) give x 800, y 200, width 200, height 200.
        assertArrayEquals(new int[]{800, 200, 200, 200}, started);

        // The smoother is reset so pan values from earlier runs do not carry into this one.
        AxisSmoother.reset();
        YuvFrameThread tracker = new YuvFrameThread(handler);
        tracker.setParameters(started);
        tracker.setFrame(frame(1280, 720, 128, 128), 1280, 720);
        tracker.start();
        try {
            // Message 180601 carries the tracked box, unchanged on a grey frame.
            int[] box = (int[]) await(180601)[1];
            assertArrayEquals(new int[]{800, 200, 200, 200}, box);
            // The box centre (900 of 1280) turns right of the still value 64.
            assertEquals(90, AxisSmoother.computePan(box[0] + box[2] / 2));
        } finally {
            tracker.stopThread();
        }

        // A tap without a drag stops following.
        touch(followView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(followView, MotionEvent.ACTION_UP, 12, 12);
        assertTrue(stopped[0]);
    }

    @Test
    public void handGesturePostsCountdownOrVideoToggleOncePerClean() throws Exception {
        GestureTask photo = new GestureTask(handler);
        photo.setMode(1);
        photo.start();
        try {
            photo.feedFrame(frame(64, 36, 128, 128), 64, 36);
            // The pause lets the task take the grey frame before the skin-coloured one arrives.
            Thread.sleep(100);
            photo.feedFrame(frame(64, 36, 100, 150), 64, 36);
            await(180501);
            // Until the shot is done (clean), a hand still in view is not taken again.
            photo.feedFrame(frame(64, 36, 100, 150), 64, 36);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // Still one message: the second hand frame posts nothing until setClean(true).
            assertEquals(1, messages.size());
            photo.setClean(true);
            photo.feedFrame(frame(64, 36, 100, 150), 64, 36);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // After setClean(true) the next hand frame posts again, so there are 2.
            assertEquals(2, messages.size());
        } finally {
            photo.stopThread();
        }

        // Cleared so the video run's await only sees its own messages.
        messages.clear();
        GestureTask video = new GestureTask(handler);
        video.setMode(0);
        // Mode 0 with recording set answers a hand frame with 180502.
        video.setRecording(true);
        video.start();
        try {
            video.feedFrame(frame(64, 36, 100, 150), 64, 36);
            await(180502);
        } finally {
            video.stopThread();
        }
    }
}
