/*
 * Tests how a photo is taken. PhotoCapture fetches the drone's original image from a StandInDrone.
 * SnapshotManager reads a reply that a local socket on port 8888 serves in controlled parts.
 * RendererManager must release without stopping GL work that is still queued.
 * SnapshotHelper.resolveShootMode picks the way a photo is taken from PlayInfo and the renderer's
 * scale. Tests change static ConfigureInfo, PlayInfo and RendererManager state, and setUp and
 * tearDown put it back. Listener callbacks are recorded in order in events, and await polls them
 * while running the main looper.
 */
package app.snapshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.core.app.base.AppContext;
import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.PlayInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.activity.lifecycle.BitmapLoadListener;
import app.activity.lifecycle.ImageSaveListener;
import app.media.video.opengl.layout.PositionMode;
import app.media.video.opengl.manager.RendererManager;
import app.media.video.opengl.renderer.FrameRenderer;
import stubs.drone.StandInDrone;

/** Photos: the drone's original over TCP 8888, the reply format, and which way a photo is taken. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {

    /**
     * Listener callbacks may add entries while the test thread reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set only by onBytesSaved, so it stays null when a reply never completes.
     */
    private byte[] saved;
    /**
     * Captured when the test instance is created, before setUp overwrites it, and restored in
     * tearDown.
     */
    private final SnapshotHelper.ShootMode appMode = ConfigureInfo.IMAGE_SAVE_TYPE;

    @Before
    public void setUp() {
        // the drone's original rather than the app's default (the screen's picture)
        ConfigureInfo.IMAGE_SAVE_TYPE = SnapshotHelper.ShootMode.LOCAL_REMOTE_ORIGINAL;
    }

    @After
    public void tearDown() {
        ConfigureInfo.IMAGE_SAVE_TYPE = appMode;
        PlayInfo.deviceType = null;
        PlayInfo.firmwareVer = "";
        PlayInfo.cameraIndex = 0;
        RendererManager.getInstance().release();
    }

    @Test
    public void photoFromDroneIsSaved() throws Exception {
        StandInDrone drone = new StandInDrone(8888, 8080, 0).start();
        // Points the app at the host named in the app's resources.
        AppContext.host = RuntimeEnvironment.getApplication().getString(R.string.drone_host);
        File file = new File(AppContext.storagePath, "photo.jpg");
        boolean[] done = new boolean[1];
        PhotoCapture.getInstance().setDoneCallback(() -> done[0] = true);
        PhotoCapture.getInstance().setListener(new BitmapLoadListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                events.add("thumbnail");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        });
        try {
            PhotoCapture.getInstance().captureScreen(file, 64, 48, true);
            // Waits up to about 5 s for the listener to report completion.
            await(() -> events.contains("complete"));
        } finally {
            // The drone is stopped even if the wait fails, so port 8888 is free for the other
            // tests.
            drone.stop();
        }
        assertTrue(done[0]);
        // No progress events are recorded by this listener; only the thumbnail, then completion.
        assertEquals(Arrays.asList("thumbnail", "complete"), events);
        // the drone's original (1280x720), not the 64x48 screen
        assertEquals(1280, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }

    @Test
    public void replyInPiecesIsJoinedAfterTheHeaderTheFirmwareAsks() throws Exception {
        // This module and firmware make the app send the V2 header, which the assertion below
        // checks.
        PlayInfo.deviceType = PlayInfo.DeviceType.UDP_1080;
        PlayInfo.firmwareVer = "V3.6.1";
        // The first part declares 10 bytes and carries 4 of them, the second part carries the
        // other 6; 4 of 10 gives the "progress 40" event, and the full 10 gives 100.
        byte[] header = fetch(new byte[]{-1, -1, 10, 0, 0, 0, 1, 2, 3, 4}, new byte[]{5, 6, 7, 8, 9, 10});
        assertArrayEquals(SnapshotHelper.buildHeaderV2(), header);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, saved);
        // Skips the first recorded event, which is "bitmap" in the test below, and checks the rest
        // in order.
        assertEquals(Arrays.asList("progress 40", "progress 100", "bytes"), events.subList(1, events.size()));
    }

    @Test
    public void badReplyKeepsTheLocalPicture() throws Exception {
        // A reply whose length field is zero ends in the local picture being saved; with PlayInfo
        // reset, the app sends the plain header.
        byte[] header = fetch(new byte[]{-1, -1, 0, 0, 0, 0, 1}, null);
        assertArrayEquals(SnapshotHelper.buildHeader(), header);
        assertEquals("local", events.get(events.size() - 1));
        events.clear();
        // Three bytes with no header also fall back to the local picture, after the bitmap event.
        fetch(new byte[]{1, 2, 3}, null);
        assertEquals(Arrays.asList("bitmap", "local"), events);
        events.clear();
        // the drone closes the link after 4 of 10 bytes
        fetch(new byte[]{-1, -1, 10, 0, 0, 0, 1, 2, 3, 4}, new byte[0]);
        assertEquals(Arrays.asList("bitmap", "progress 40", "local"), events);
        // The truncated reply saves no bytes, so saved stays null.
        assertNull(saved);
    }

    @Test
    public void releaseWithAFrameQueuedKeepsTheGlThreadRunning() throws Exception {
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        RendererManager.getInstance().bindRenderer(view, new FrameRenderer(null));
        CountDownLatch hold = new CountDownLatch(1);
        CountDownLatch after = new CountDownLatch(1);
        // This task blocks the GL thread until hold is released, so the frame and the release
        // below queue up behind it.
        view.queueEvent(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        RendererManager.getInstance().renderFrame(new DataPacket(new byte[6], 2, 2));
        RendererManager.getInstance().release();
        // Queued after release; it runs only if the GL thread is still working once hold is
        // released.
        view.queueEvent(after::countDown);
        hold.countDown();
        assertTrue(after.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void shootModeFollowsModuleAndView() {
        // With no module type set, no shoot mode is chosen.
        assertNull(SnapshotHelper.resolveShootMode());
        PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048;
        PlayInfo.firmwareVer = "V3.2.6";
        assertEquals(SnapshotHelper.ShootMode.LOCAL_ONLY, SnapshotHelper.resolveShootMode());
        // The newer firmware alone is not enough: with camera index 1 the result is still local
        // only.
        PlayInfo.firmwareVer = "V3.2.7";
        PlayInfo.cameraIndex = 1;
        assertEquals(SnapshotHelper.ShootMode.LOCAL_ONLY, SnapshotHelper.resolveShootMode());
        PlayInfo.cameraIndex = 0;
        RendererManager.getInstance().bindRenderer(new android.opengl.GLSurfaceView(RuntimeEnvironment.getApplication()),
                new FrameRenderer(null));
        // With camera 0 and a bound renderer scaled by 2 in CENTER_INVARIANT, the mode becomes
        // LOCAL_REMOTE.
        RendererManager.getInstance().setScale(PositionMode.CENTER_INVARIANT, 2f);
        assertEquals(SnapshotHelper.ShootMode.LOCAL_REMOTE, SnapshotHelper.resolveShootMode());
    }

    /**
     * Serves one photo request on 8888 with the reply in parts (an empty second part then closes the link); returns
     * the header the app sent.
     */
    private byte[] fetch(byte[] first, byte[] second) throws Exception {
        AppContext.host = "127.0.0.1";
        try (ServerSocket server = new ServerSocket()) {
            // Lets port 8888 be bound again right after the previous call's socket closed.
            server.setReuseAddress(true);
            // accept() gives up after 5 s if the app never connects.
            server.setSoTimeout(5000);
            server.bind(new InetSocketAddress("127.0.0.1", 8888));
            SnapshotManager.getInstance().init();
            SnapshotManager.getInstance().setListener(new Recorder());
            SnapshotManager.getInstance().start();
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                byte[] header = new byte[64];
                // A single read is taken as the whole header the app sent, up to 64 bytes.
                int n = in.read(header);
                OutputStream out = socket.getOutputStream();
                out.write(first);
                out.flush();
                if (second != null) {
                    // The pause lets the app handle the first part on its own, which the 40 %
                    // progress event relies on.
                    Thread.sleep(200);
                    out.write(second);
                    out.flush();
                    if (second.length == 0) {
                        // Ends the stream after an empty second part, so the app sees the reply
                        // cut short.
                        socket.shutdownOutput();
                    }
                }
                // The socket stays open until the app reports either the local picture or the
                // saved bytes.
                await(() -> events.contains("local") || events.contains("bytes"));
                // Trims the buffer to the bytes actually read.
                return Arrays.copyOf(header, n);
            }
        }
    }

    private class Recorder implements ImageSaveListener {
        @Override
        public void onProgress(int percent) {
            events.add("progress " + percent);
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            events.add("bitmap");
        }

        @Override
        public void onBitmapSaved(Bitmap bitmap, String path) {
            events.add("local");
        }

        @Override
        public void onBytesSaved(byte[] bytes, String path) {
            saved = bytes;
            events.add("bytes");
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 100 times, 50 ms apart (about 5 s), and runs the main looper each time so
        // posted callbacks are delivered.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
