package app.drone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.core.app.base.AppContext;
import com.sj.baselibrary.model.EventMessage;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.DatagramSocket;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import album.core.model.AlbumConfig;
import app.control.AttitudeSender;
import app.drone.util.FirmwareUpdater;
import app.drone.util.ProtocolParser;
import app.drone.util.StatusPoller;
import stubs.drone.StandInDrone;

/** The app as Robolectric starts it from the manifest, linked to the stand-in drone. */
@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {

    private StandInDrone drone;
    private MyApplication app;
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        int eventPort;
        try (DatagramSocket free = new DatagramSocket(0)) {
            eventPort = free.getLocalPort();
        }
        drone = new StandInDrone(0, 0, eventPort).start();
        System.setProperty("drone.port", String.valueOf(drone.tcpPort()));
        System.setProperty("drone.udp.port", String.valueOf(drone.udpPort()));
        System.setProperty("drone.event.port", String.valueOf(eventPort));
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppContext.setAutoReconnect(false);
        drone.stop();
        System.clearProperty("drone.port");
        System.clearProperty("drone.udp.port");
        System.clearProperty("drone.event.port");
    }

    @Test
    public void appStartsFromManifest() {
        // The application, DroneApp and AppContext all hold the one instance the manifest created.
        assertSame(app, MyApplication.getInstance());
        assertSame(app, DroneApp.getInstance());
        assertSame(app, AppContext.getContext());
        assertNotNull(AppContext.storagePath);
        assertEquals(Locale.getDefault(), AlbumConfig.locale);
    }

    @Test
    public void droneReportReachesDataCallback() throws Exception {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        app.initServices();
        app.setDataCallback((code, data) -> codes.add(code));
        await(() -> codes.contains(2018));
        assertTrue(AppContext.isReady());
        assertTrue(app.isConnected());
        assertEquals(30720, AppContext.totalStorage);
        assertEquals(PlayInfo.DeviceType.FH8856_8812cu_4000_1280, PlayInfo.deviceType);
    }

    @Test
    public void lostLinkIsReportedAndConnectedAgain() throws Exception {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        AppContext.setAutoReconnect(true);
        app.initServices();
        app.setDataCallback((code, data) -> codes.add(code));
        await(() -> codes.contains(2018));
        DroneApp.reboot(); // the drone drops the control link as it restarts
        // Up to 100 rounds of a 50 ms sleep plus 500 ms of main-looper time let the app's timers
        // notice the lost link and report 2025.
        for (int i = 0; i < 100 && !codes.contains(2025); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(codes.contains(2025));
        // Cleared so that only a 2018 from the reconnected link can end the wait.
        codes.clear();
        await(() -> codes.contains(2018));
    }

    @Test
    public void controlFramesReachTheDrone() throws Exception {
        app.initServices();
        AttitudeSender sender = new AttitudeSender();
        sender.setAutoTakeoff(1);
        sender.start();
        // The attitude frame starts 0x5A and has type 0x02 at index 3.
        byte[] attitude = next(0x5A, 3, 0x02);
        sender.stopThread();
        // G S 08 02, take-off bit, sticks, throttle 64 * 2, trims, XOR of bytes 2..10
        byte[] expected = {0x5A, 0x55, 8, 2, 1, 127, 127, -128, (byte) 128, 32, 32, 0};
        // The paired values cancel (127 with 127, -128 with (byte) 128, 32 with 32), so the check
        // byte is 8 ^ 2 ^ 1 = 11.
        expected[11] = (byte) (8 ^ 2 ^ 1 ^ 127 ^ 127 ^ -128 ^ (byte) 128 ^ 32 ^ 32);
        assertArrayEquals(expected, attitude);

        DroneApp.sendFlightMode(3);
        // Flight mode 3 goes out with length 2 and type 14; its check byte is 2 ^ 14 ^ 3 = 15.
        assertArrayEquals(new byte[]{0x5A, 0x55, 2, 14, 3, 2 ^ 14 ^ 3}, next(0x5A, 3, 0x0E));
    }

    /**
     * EventBus delivers each EventMessage here while the test is registered; events is a
     * copy-on-write list so the test can read it while other threads add.
     */
    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message.type);
    }

    @Test
    public void droneEventsReachTheApp() throws Exception {
        EventBus.getDefault().register(this);
        try {
            app.initServices();
            // the TF mode comes when the control link opens, the status answers the status poll
            await(() -> events.contains(104));
            StatusPoller.requestStatus();
            await(() -> events.contains(101));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void firmwareGoesOutOnTheDronesRequests() throws Exception {
        app.initServices();
        FirmwareUpdater updater = FirmwareUpdater.getInstance();
        updater.init(Robolectric.buildActivity(Activity.class).setup().get());
        updater.startUpgrade();
        // The upgrade header starts 0x68 with type 0x7E at index 1; bytes 3..26 hold the
        // 24-character model and version.
        byte[] head = next(0x68, 1, 0x7E);
        assertEquals("HF-SH-F7003R101.021.0506", new String(head, 3, 24, StandardCharsets.US_ASCII));
        // The image length is little-endian: byte 27 low, byte 28 high, so 0x00 then 0x10 would
        // mean 4096.
        int length = head[27] & 0xFF | (head[28] & 0xFF) << 8;
        byte[] image = new byte[length];
        try (InputStream in = app.getAssets().open("HF-SH-F7003R-101.021.0506-0x8D36.app")) {
            // A single read must return the whole image, as long as the header says.
            assertEquals(length, in.read(image));
        }

        // the drone asks for packet 1 (58 FD 04 index CK)
        ProtocolParser.dispatchFrame(null, new byte[]{0x58, (byte) 0xFD, 4, 1, 0, 0, 0, (byte) (0xFD ^ 4 ^ 1)});
        byte[] packet = next(0x68, 1, 0x7D);
        assertEquals(1, packet[3]);
        // Packet 1 carries image bytes 64..127, so packets hold 64 bytes each, at packet offsets
        // 7..70.
        assertArrayEquals(Arrays.copyOfRange(image, 64, 128), Arrays.copyOfRange(packet, 7, 71));
        byte check = 0;
        for (int i = 1; i <= 70; i++) {
            check ^= packet[i];
        }
        // Byte 71 is the XOR of bytes 1..70, everything after the head.
        assertEquals(check, packet[71]);

        // the drone reports the update done (58 FE 19, model and version, status 0)
        byte[] done = new byte[29];
        done[0] = 0x58;
        done[1] = (byte) 0xFE;
        done[2] = 25;
        System.arraycopy(head, 3, done, 3, 24);
        for (int i = 1; i < 28; i++) {
            done[28] ^= done[i];
        }
        ProtocolParser.dispatchFrame(null, done);
        // A successful update ends with an alert dialog on screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void firmwareFailureStopsTheResend() throws Exception {
        app.initServices();
        // Waits for the link so the upgrade goes out over a live connection.
        await(AppContext::isConnected);
        FirmwareUpdater updater = FirmwareUpdater.getInstance();
        updater.init(Robolectric.buildActivity(Activity.class).setup().get());
        updater.startUpgrade();
        // the drone's own replies wait in the main looper, which is not run from here on
        ProtocolParser.dispatchFrame(null, new byte[]{0x58, (byte) 0xFD, 4, 1, 0, 0, 0, (byte) (0xFD ^ 4 ^ 1)});
        // The packet request leaves the upgrade's progress dialog showing.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // the drone reports the update failed (58 FE 19, status 2)
        byte[] failed = new byte[29];
        failed[0] = 0x58;
        failed[1] = (byte) 0xFE;
        failed[2] = 25;
        // Status 2 at byte 27 reports failure; the other data bytes stay 0.
        failed[27] = 2;
        for (int i = 1; i < 28; i++) {
            failed[28] ^= failed[i];
        }
        ProtocolParser.dispatchFrame(null, failed);
        // The failure dismisses the progress dialog at once.
        assertFalse(progress.isShowing());
        // Frames already in flight get 200 ms to arrive and are cleared; the next 300 ms must
        // bring no 0x68 0x7D packet.
        Thread.sleep(200);
        drone.received.clear();
        Thread.sleep(300);
        for (byte[] f : drone.received) {
            assertFalse("packet resent", f[0] == 0x68 && f[1] == 0x7D);
        }
    }

    /** The next frame the drone read that starts with head and has type at index at. */
    private byte[] next(int head, int at, int type) throws InterruptedException {
        // Gives up after 10 s; frames of other types are taken off the queue and dropped while
        // looking.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling first lets main-looper work that sends frames run before each poll.
            shadowOf(Looper.getMainLooper()).idle();
            byte[] f = drone.received.poll(50, TimeUnit.MILLISECONDS);
            if (f != null && f[0] == (byte) head && f[at] == (byte) type) {
                return f;
            }
        }
        throw new AssertionError("no frame of type " + type);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s, with the main looper idled each round; the final
        // assert fails if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
