/*
 * Three entry points take raw frames from different links and strip the header and checksum. Each
 * then either handles a few types itself or passes TYPE and DATA to dispatch, which maps telemetry
 * types to callback codes. Identity and version strings go into DroneApp's static fields and
 * FlyPreferences, so readers see the latest reply. Events 1..4 go out on the default EventBus
 * instead of the callback. Nothing here keeps state between frames.
 */
package app.drone.util;

import com.sj.baselibrary.model.EventMessage;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.activity.lifecycle.DataCallback;
import app.drone.DroneApp;

/**
 * Reads the drone's frames into DataCallback codes, DroneApp fields and EventMessages.
 * <ul>
 * <li>SJ: 5A 55 LEN TYPE DATA(LEN-1) CK; CK is the XOR of LEN through the last DATA byte.</li>
 * <li>HACK_FLY: 58 TYPE LEN DATA(LEN) CK; CK is the XOR of TYPE through the last DATA byte.</li>
 * <li>Events (UDP): FF 53 54 TYPE DATA.</li>
 * </ul>
 * Telemetry TYPEs, the same in all three, give the code the screens read with DATA as it is:
 * 0x07 → 3007 (signal), 0x0F → 215 (drone battery), 0x10 → 216 (remote battery),
 * 0x1B..0x29 → 4027..4041. SJ 0x04 answers the heartbeat with the ASCII fields
 * "uavId,uavVersion,rcVersion,hardwareTag,versionSuffix,keyPrefix,serial"; HACK_FLY 0x1A answers the
 * settings with "id,version" and acknowledges them (4030 with 0); HACK_FLY 0xFD/0xFE are the
 * firmware replies. Events 1..4 post 100 (switch on/off), 101 (status), 102 (reading) and
 * 104 (TF mode).
 */
public class ProtocolParser {

    /**
     * For SJ frames only: the XOR starts at index 2, after 5A 55. For example, 5A 55 02 0F 50
     * needs CK = 02^0F^50 = 0x5D. Five bytes is LEN, TYPE and checksum with no DATA.
     */
    public static boolean isChecksumValid(byte[] frame) {
        return frame.length >= 5 && xor(frame, 2) == frame[frame.length - 1];
    }

    /** An SJ frame whose checksum was checked. */
    public static void dispatchPayload(DataCallback callback, byte[] frame) {
        int type = frame[3] & 0xFF;
        // DATA is cut by position, from after TYPE to before the checksum; the LEN byte is not
        // consulted.
        byte[] data = Arrays.copyOfRange(frame, 4, frame.length - 1);
        if (type == 0x04) {
            // Limit -1 keeps empty fields, and copyOf pads to seven, so "A,1,2" sets hardwareTag,
            // versionSuffix and keyPrefix to null.
            String[] f = Arrays.copyOf(new String(data, StandardCharsets.US_ASCII).split(",", -1), 7);
            DroneApp.uavId = f[0];
            DroneApp.uavVersion = f[1];
            DroneApp.rcVersion = f[2];
            DroneApp.hardwareTag = f[3];
            DroneApp.versionSuffix = f[4];
            DroneApp.keyPrefix = f[5];
            // The serial is the only guarded field: a reply without it keeps the stored serial.
            if (f[6] != null) {
                FlyPreferences.getInstance().setDroneSerialNumber(f[6]);
            }
        } else {
            dispatch(callback, type, data);
        }
    }

    /** A HACK_FLY frame; one with a wrong checksum is dropped. */
    public static void dispatchFrame(DataCallback callback, byte[] frame) {
        // The HACK_FLY checksum starts at TYPE, index 1. For example, 58 0F 01 50 needs CK =
        // 0F^01^50 = 0x5E.
        if (xor(frame, 1) != frame[frame.length - 1]) {
            return;
        }
        int type = frame[1] & 0xFF;
        // DATA runs from index 3 to before the checksum; the LEN byte at index 2 is not used to
        // cut it.
        byte[] data = Arrays.copyOfRange(frame, 3, frame.length - 1);
        if (type == 0xFD || type == 0xFE) {
            // Firmware replies get the whole frame, header and checksum included.
            FirmwareUpdater.getInstance().handleResponse(frame);
        } else if (type == 0x1A) {
            String[] f = Arrays.copyOf(new String(data, StandardCharsets.US_ASCII).split(",", -1), 2);
            DroneApp.backupUavId = f[0];
            DroneApp.backupUavVersion = f[1];
            // 0x1E maps to code 4030 in dispatch; the single zero byte is the acknowledgement.
            dispatch(callback, 0x1E, new byte[]{0});
        } else {
            dispatch(callback, type, data);
        }
    }

    /** An event: FF 53 54 TYPE DATA. */
    public static void dispatchEvent(DataCallback callback, byte[] event) {
        int type = event[3] & 0xFF;
        // Events carry no length or checksum; DATA is the rest of the datagram.
        byte[] data = Arrays.copyOfRange(event, 4, event.length);
        EventMessage message;
        switch (type) {
            case 1:
                message = new EventMessage(100);
                // Cases 1, 3 and 4 read data[0], so they expect at least one DATA byte.
                message.data = data[0] != 0;
                break;
            case 2:
                message = new EventMessage(101);
                break;
            case 3:
                message = new EventMessage(102);
                // Read unsigned: a byte of 0xC8 posts 200.
                message.data = data[0] & 0xFF;
                break;
            case 4:
                FlyPreferences.getInstance().setTfResolution(data[0]);
                DroneApp.tfModeSupported = true;
                message = new EventMessage(104);
                // The signed byte is sent, so 0xC8 arrives as -56.
                message.data = (int) data[0];
                break;
            default:
                // Any other event type is treated as telemetry, and nothing is posted on the bus.
                dispatch(callback, type, data);
                return;
        }
        EventBus.getDefault().post(message);
    }

    private static void dispatch(DataCallback callback, int type, byte[] data) {
        // 0 means unmapped. Such types, empty DATA or a null callback are dropped silently. For
        // example, 0x1B gives 4027, 0x29 gives 4041 and 0x0F gives 215.
        int code = 0;
        if (type >= 0x1B && type <= 0x29) {
            code = 4000 + type;
        } else if (type == 0x07) {
            code = 3007;
        } else if (type == 0x0F || type == 0x10) {
            code = 200 + type;
        }
        if (code != 0 && data.length > 0 && callback != null) {
            callback.onData(code, data);
        }
    }

    /** XOR of frame[from] through the byte before the checksum. */
    private static byte xor(byte[] frame, int from) {
        // A running XOR of bytes; over an empty range it returns 0.
        byte check = 0;
        for (int i = from; i < frame.length - 1; i++) {
            check ^= frame[i];
        }
        return check;
    }
}
