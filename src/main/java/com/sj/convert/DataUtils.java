/*
 * Packs the app's 0x0A request into its data bytes and unpacks the drone's stick and flight state
 * payload into a FlyInfo. Each field is exactly one byte in both directions.
 */
package com.sj.convert;

import com.sj.convert.model.FlyInfo;
import com.sj.convert.model.FlyInfoBy0A;

/**
 * Converters between the SJ frame payloads and their beans.
 */
public class DataUtils {

    /**
     * The 5 data bytes of the 0x0A frame: gimbal pitch, video state, then 3 zero bytes.
     */
    public static byte[] convertFlyInfoBy0A(FlyInfoBy0A info) {
        // The casts keep only the low 8 bits, so pitch 200 goes out as 0xC8 and values above 255
        // wrap.
        return new byte[]{(byte) info.getPitch(), (byte) info.getVideo(), 0, 0, 0};
    }

    /**
     * The stick and flight state payload, one unsigned byte per field in this order: up/down,
     * left/right shift, forward/back, turn, zoom, flight state, gimbal pitch, photo key, video key.
     * Direction fields are 0 (none), 1 or 2.
     */
    public static FlyInfo convertGetFlyInfo(byte[] data) {
        FlyInfo info = new FlyInfo();
        // Masking reads each byte as 0..255, so 0xFF becomes 255 rather than -1. Data shorter than
        // 9 bytes throws ArrayIndexOutOfBoundsException.
        info.UD = data[0] & 0xFF;
        info.LRS = data[1] & 0xFF;
        info.FB = data[2] & 0xFF;
        info.LR = data[3] & 0xFF;
        info.ZoomInOut = data[4] & 0xFF;
        info.PlacSt = data[5] & 0xFF;
        info.ZTP = data[6] & 0xFF;
        info.Photo = data[7] & 0xFF;
        info.Vido = data[8] & 0xFF;
        return info;
    }
}
