/*
 * Checks how ProtocolParser turns the drone's byte frames into callback codes, static DroneApp
 * fields, stored preferences and EventBus messages. The test records every code and payload given
 * to a DataCallback, and every EventMessage posted while it is registered. It builds frames with a
 * local helper so that their checksums match. The last test goes through DroneApp.onDataReceived
 * instead of calling the parser directly.
 */
package app.drone.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.core.app.base.AppContext;
import com.sj.baselibrary.model.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.activity.lifecycle.DataCallback;
import app.drone.DroneApp;

/** The drone's frames as the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolParserTest {

    private final List<Integer> codes = new ArrayList<>();
    private final List<byte[]> payloads = new ArrayList<>();
    private final List<EventMessage> events = new ArrayList<>();
    /**
     * Records in call order, so payloads.get(1) belongs to the second code.
     */
    private final DataCallback callback = (code, data) -> {
        codes.add(code);
        payloads.add(data);
    };

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message);
    }

    @Before
    public void setUp() {
        // Registering lets onEvent collect what the parser posts; tearDown unregisters, so the bus
        // holds no stale test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** 5A 55 LEN TYPE DATA CK. */
    private static byte[] sj(int type, byte[] data) {
        // The frame has five bytes beyond the data: two header bytes, the length, the type and the
        // checksum.
        byte[] f = new byte[data.length + 5];
        f[0] = 0x5A;
        f[1] = 0x55;
        f[2] = (byte) (data.length + 1);
        f[3] = (byte) type;
        System.arraycopy(data, 0, f, 4, data.length);
        // The checksum is the XOR of bytes 2 up to the one before it, starting from the array's
        // zero. For example, sj(0x0F, 120) gives 5A 55 02 0F 78, and 0x02 ^ 0x0F ^ 0x78 = 0x75.
        for (int i = 2; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
        }
        return f;
    }

    private static byte[] sj(int type, int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Values are cut to their low byte, so 0xD2 is stored as -46.
            data[i] = (byte) values[i];
        }
        return sj(type, data);
    }

    @Test
    public void sjChecksumCoversLengthTypeAndData() {
        byte[] frame = sj(0x21, 0xD2, 4, 0, 0, 0, 0, 0, 0);
        assertTrue(ProtocolParser.isChecksumValid(frame));
        frame[5] ^= 1;
        assertFalse(ProtocolParser.isChecksumValid(frame));
    }

    @Test
    public void telemetryTypesGiveTheScreenCodes() {
        ProtocolParser.dispatchPayload(callback, sj(0x0F, 120));
        ProtocolParser.dispatchPayload(callback, sj(0x21, 0xD2, 4, 0, 0, 0, 0, 0, 0));
        ProtocolParser.dispatchPayload(callback, sj(0x07, 50));
        assertEquals(List.of(215, 4033, 3007), codes);
        // The payload handed on is the data alone, without header, length, type or checksum.
        assertArrayEquals(new byte[]{(byte) 0xD2, 4, 0, 0, 0, 0, 0, 0}, payloads.get(1));
    }

    @Test
    public void heartbeatAnswerFillsTheDroneFields() {
        // Fields of the comma list are used by position: the first, third and fourth go to
        // DroneApp, and the seventh becomes the stored serial number. None of them produces a
        // callback code.
        ProtocolParser.dispatchPayload(callback, sj(4, "ID7,V2,RC3,HW4,b,SIM,SN9".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("ID7", DroneApp.uavId);
        assertEquals("RC3", DroneApp.rcVersion);
        assertEquals("HW4", DroneApp.hardwareTag);
        assertTrue(DroneApp.isRemoteLinked());
        assertEquals("SN9", FlyPreferences.getInstance().getDroneSerialNumber());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void hackFlyFrameWithBadChecksumIsDropped() {
        // A different frame: 0x58, then 0x1A, a length of 2, two data bytes and a checksum over
        // everything after the first byte.
        byte[] ack = {0x58, 0x1A, 2, 'I', 'D', 0};
        ack[5] = (byte) (0x1A ^ 2 ^ 'I' ^ 'D');
        // Changing a data byte after the checksum is set makes the frame fail, and nothing reaches
        // the callback.
        ack[4] = 'X';
        ProtocolParser.dispatchFrame(callback, ack);
        assertTrue(codes.isEmpty());
        ack[4] = 'D';
        ProtocolParser.dispatchFrame(callback, ack);
        assertEquals("ID", DroneApp.backupUavId);
        assertEquals(List.of(4030), codes);
    }

    @Test
    public void eventsPostTheirMessages() {
        ProtocolParser.dispatchEvent(callback, new byte[]{(byte) 0xFF, 0x53, 0x54, 4, 3});
        ProtocolParser.dispatchEvent(callback, new byte[]{(byte) 0xFF, 0x53, 0x54, 3, 87});
        assertEquals(104, events.get(0).type);
        assertEquals(3, events.get(0).data);
        // An event whose fourth byte is 4 also stores its fifth byte as the TF resolution.
        assertEquals(3, FlyPreferences.getInstance().getTfResolution());
        assertEquals(102, events.get(1).type);
        assertEquals(87, events.get(1).data);
    }

    @Test
    public void limitAckAppliesTheLimits() {
        FlightLimitController.getInstance().configure(true, 800, 100, 40);
        // the flight screen applies the limits on the drone's ack (4030, 0)
        ProtocolParser.dispatchPayload((code, data) -> {
            if (code == 4030 && data[0] == 0) {
                FlightLimitController.getInstance().apply();
            }
        }, sj(0x1E, 0));
        // The parser posts event 103 for the ack itself; the limits reach the preferences only
        // through the callback's apply call.
        assertEquals(103, events.get(0).type);
        assertEquals(800, FlyPreferences.getInstance().getDistance());
        assertEquals(40, FlyPreferences.getInstance().getReturnAltitude());
    }

    @Test
    public void droneReportIsFoundInJoinedData() {
        byte[] report = "%%type=UDP_1080;tf=1;total=100;free=40\n".getBytes(StandardCharsets.US_ASCII);
        byte[] frame = sj(0x0F, 120);
        // The report sits between two copies of one frame, in a single buffer passed to
        // onDataReceived.
        byte[] joined = new byte[frame.length * 2 + report.length];
        System.arraycopy(frame, 0, joined, 0, frame.length);
        System.arraycopy(report, 0, joined, frame.length, report.length);
        System.arraycopy(frame, 0, joined, frame.length + report.length, frame.length);
        DroneApp.getInstance().setDataCallback(callback);
        DroneApp.getInstance().onDataReceived(joined);
        assertEquals(100, AppContext.totalStorage);
        assertEquals(40, AppContext.freeStorage);
        // Only code 2019 arrives, not the 215 that a lone 0x0F frame gives through
        // dispatchPayload.
        assertEquals(List.of(2019), codes);
    }
}
