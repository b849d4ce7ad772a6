/*
 * Static fields are the only state, so every reader sees the last values that the connection code
 * wrote. The enums name module variants, device ids, transports and stream kinds. is872 combines
 * the type and the id to decide whether the 872 stream handling applies.
 */
package com.valdelix.baselibrary.model;

/**
 * What the connected camera module reported, shared process-wide. The defaults describe an H.264
 * stream over TCP from an unknown module with no firmware version yet.
 */
public class PlayInfo {

    public enum DeviceType {
        VGA2,
        VGA2_872ET_320_320,
        VGA2_872AT_640_640,
        UDP_1080,
        FH8856_8812cu_4000_1280,
        Mr100_ssv6x5x_2048_2048,
        Mr100_ssv6x5x_4000_2048,
        Mr100_ssv6x5x_4000_1920,
        Mr100_ssv6x5x_4000_1280,
        Mr100_8801_4000_2048,
        Mr100_8801_4000_1920,
        Mr100_8801_4000_1280,
    }

    public enum DeviceId {
        _872_720(1),
        _872_DOUBLE_CAMERA(2);

        private final int id;

        DeviceId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum TransportMode {
        TCP,
        UDP,
    }

    /**
     * The type is the stream kind handed to the native stream parser.
     */
    public enum StreamType {
        /**
         * These numbers are handed on to the native parser, so they must not be renumbered.
         */
        H264(1),
        H264_VGA(2);

        private final int type;

        StreamType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static DeviceType deviceType;
    /**
     * Compared against the DeviceId.getId values; the default 0 matches none of them.
     */
    public static int deviceId;
    public static String firmwareVer = "";
    public static int cameraIndex;
    public static int frameWidth;
    public static int frameHeight;
    public static TransportMode transportMode = TransportMode.TCP;
    public static StreamType streamType = StreamType.H264;

    /**
     * The 872 modules send their own stream format.
     */
    public static boolean is872() {
        // Any one test is enough: with deviceType still null, deviceId 2 on its own gives true.
        return deviceType == DeviceType.VGA2_872ET_320_320
                || deviceType == DeviceType.VGA2_872AT_640_640
                || deviceId == DeviceId._872_720.getId()
                || deviceId == DeviceId._872_DOUBLE_CAMERA.getId();
    }
}
