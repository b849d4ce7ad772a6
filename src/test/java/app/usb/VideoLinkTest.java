package app.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

import java.net.DatagramSocket;
import java.util.function.BooleanSupplier;

import stubs.drone.StandInDrone;

/** The live video from the stand-in drone: the link, VNDK, and the frames handed to the screen and its renderer. */
@RunWith(RobolectricTestRunner.class)
public class VideoLinkTest {

    private StandInDrone drone;
    private ActivityController<BaseActivity> screen;
    private final int[] frame = new int[3];

    @Before
    public void setUp() throws Exception {
        int eventPort;
        try (DatagramSocket free = new DatagramSocket(0)) {
            eventPort = free.getLocalPort();
        }
        System.setProperty("drone.event.port", String.valueOf(eventPort));
        drone = new StandInDrone(8888, 8080, eventPort).start();
        ((AppContext) RuntimeEnvironment.getApplication()).initServices();
        await(AppContext::isConnected);
        screen = Robolectric.buildActivity(BaseActivity.class).setup();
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
        StreamManager.getInstance().start2();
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
        StreamManager.getInstance().start2();
        await(() -> frame[2] > 0);
        assertEquals(320 * 240 * 3 / 2, frame[2]);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
