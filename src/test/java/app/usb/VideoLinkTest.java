/*
 * Tests the live video path and the links under it. Each setUp starts a StandInDrone on ports 8888
 * and 8080 with a freshly picked event port, starts the app's services, waits until AppContext
 * reports the link, then builds a BaseActivity. The tests drive StreamManager over TCP and UDP,
 * restart UdpReceiver, check NetworkBinder's connect timeout, and run UsbAccessoryLink's reader
 * against a shadow accessory. tearDown stops the drone and the stream, turns off auto reconnect
 * and puts the transport mode back to TCP.
 */
package app.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.core.app.base.AppContext;
import com.core.app.base.BaseActivity;
import com.valdelix.baselibrary.model.PlayInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.drone.StandInDrone;

/** The live video from the stand-in drone: the link, VNDK, and the frames handed to the screen and its renderer. */
@RunWith(RobolectricTestRunner.class)
public class VideoLinkTest {

    private StandInDrone drone;
    private ActivityController<BaseActivity> screen;
    /**
     * Width, height and data length of the last frame the UDP listener received.
     */
    private final int[] frame = new int[3];

    @Before
    public void setUp() throws Exception {
        int eventPort;
        // Binding port 0 makes the system pick a free port; it is released again before the drone
        // and the app use it.
        try (DatagramSocket free = new DatagramSocket(0)) {
            eventPort = free.getLocalPort();
        }
        // Set before the services start, so the app listens for events on the same port the drone
        // sends to.
        System.setProperty("drone.event.port", String.valueOf(eventPort));
        drone = new StandInDrone(8888, 8080, eventPort).start();
        ((AppContext) RuntimeEnvironment.getApplication()).initServices();
        await(AppContext::isConnected);
        screen = Robolectric.buildActivity(BaseActivity.class).setup();
        // Cleared so the TCP test sees only a width set by frames from this run.
        PlayInfo.frameWidth = 0;
    }

    @After
    public void tearDown() {
        drone.stop();
        StreamManager.getInstance().stop();
        AppContext.setAutoReconnect(false);
        screen.pause();
        System.clearProperty("drone.event.port");
        PlayInfo.transportMode = PlayInfo.TransportMode.TCP;
    }

    @Test
    public void tcpVideoReachesScreenAndRenderer() throws Exception {
        StreamManager.getInstance().start();
        // The drone's frames are 320 × 240, and frameWidth is set once they reach the screen.
        await(() -> PlayInfo.frameWidth == 320);
        assertEquals(240, PlayInfo.frameHeight);
    }

    @Test
    public void udpVideoReachesFrameListener() throws Exception {
        PlayInfo.transportMode = PlayInfo.TransportMode.UDP;
        StreamManager.getInstance().setFrameListener((w, h, data) -> {
            frame[0] = w;
            frame[1] = h;
            frame[2] = data.length;
        });
        StreamManager.getInstance().start();
        await(() -> frame[2] > 0);
        // 320 × 240 × 3 / 2 = 115200 bytes, 1.5 bytes per pixel.
        assertEquals(320 * 240 * 3 / 2, frame[2]);
    }

    @Test
    public void stopWaitsForTheFrameInHand() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        StreamManager.getInstance().setFrameListener((w, h, data) -> {
            // Only the first frame is held; the busy wait keeps the reader's thread inside the
            // listener for 300 ms.
            if (events.isEmpty()) {
                events.add("frame");
                long end = System.currentTimeMillis() + 300;
                while (System.currentTimeMillis() < end) {
                    // still drawing
                }
                events.add("frame done");
            }
        });
        await(AppContext::isReady);
        StreamManager.frameIntervalMicros = 0; // unbuffered: the reader hands each frame on itself
        StreamManager.getInstance().start();
        await(() -> !events.isEmpty());
        // stop() has to wait for the listener to finish, so "stopped" lands after "frame done".
        StreamManager.getInstance().stop();
        events.add("stopped");
        assertEquals(List.of("frame", "frame done", "stopped"), events);
    }

    @Test
    public void eventsArriveAgainAfterStopAndStart() throws Exception {
        List<Object> events = new CopyOnWriteArrayList<>();
        int port = Integer.getInteger("drone.event.port");
        // Stopping closes the receiver's socket, and the port can be bound again only once its
        // thread has ended.
        UdpReceiver.getInstance().stop();
        // the port is free once the receiver blocked on the closed socket has left it
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof UdpReceiver.ReceiveThread && t.isAlive()));
        UdpReceiver.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.obj);
            }
        });
        // Restarts on the same port the drone's events use.
        UdpReceiver.getInstance().start(port);
        try (DatagramSocket out = new DatagramSocket()) {
            // A single byte sent to loopback must reach the new handler on the main looper, which
            // await runs.
            out.send(new DatagramPacket(new byte[]{1}, 1, InetAddress.getLoopbackAddress(), port));
        }
        await(() -> !events.isEmpty());
    }

    @Test
    public void connectGivesUpAtItsTimeout() throws Exception {
        // a backlog of one holds two connections; the third waits
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket first = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket second = new Socket(server.getInetAddress(), server.getLocalPort())) {
            ExecutorService pool = Executors.newSingleThreadExecutor();
            // Runs on another thread so the test can bound its wait to 3 s, well past the 300 ms
            // timeout.
            Future<Socket> third = pool.submit(() ->
                    NetworkBinder.getInstance().createSocketWithTimeout("127.0.0.1", server.getLocalPort(), 300));
            try {
                // The Future wraps what the call threw, so the timeout shows up as the cause.
                ExecutionException e = assertThrows(ExecutionException.class, () -> third.get(3, TimeUnit.SECONDS));
                assertTrue(e.getCause() instanceof SocketTimeoutException);
            } finally {
                // Interrupts the worker if it is still blocked.
                pool.shutdownNow();
            }
        }
    }

    @Test
    public void accessoryReaderEndsWithTheStream() throws Exception {
        UsbAccessory accessory = new UsbAccessory("vison", "m", "d", "1", "u", "s");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).setAttachedUsbAccessory(accessory);
        // the shadow's accessory is this empty file
        RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory")
                .resolve("usb-accessory-file").toFile().createNewFile();
        UsbAccessoryLink link = UsbAccessoryLink.getInstance();
        try {
            // The accessory attached to the shadow UsbManager above must be found.
            assertTrue(link.findAccessory());
            // The accessory's file is empty, so the reader hits end of stream at once and its
            // thread must end on its own.
            link.open();
            await(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t instanceof UsbAccessoryLink.ReadThread));
        } finally {
            // Closes the link even if the wait fails.
            link.close();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 100 times, 50 ms apart, and runs the main looper between checks; the final
        // assertion fails if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
