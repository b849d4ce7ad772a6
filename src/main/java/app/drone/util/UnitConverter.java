/*
 * Static helpers for byte and number conversion and display units: little-endian byte packing,
 * one-decimal formatting, m/s to km/h and meters to feet.
 */
package app.drone.util;

import com.valdelix.baselibrary.utils.ByteUtils;

import java.util.Locale;

public class UnitConverter {

    /**
     * 1米 = 3.281英尺
     */
    public static float metersToFeetFactor = 3.281f;

    /**
     * 高八低八
     */
    public static int bytesToInt(byte[] array) {
        int res = 0;
        // Index 0 is the lowest byte: the loop starts at the last index and shifts left. For
        // example {0x34, 0x12} gives 0x1234 = 4660, and an empty array gives 0. Only the last four
        // bytes processed survive in the int.
        for (int i = array.length - 1; i >= 0; i--) {
            res <<= 8;
            res = res | array[i] & 0xff;
        }
        return res;
    }

    public static byte[] emptyBytes(int length) {
        return new byte[length];
    }

    public static boolean isAllZero(byte[] bytes) {
        for (byte b : bytes) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    public static byte[] shortToBytes(short number) {
        int temp = number;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            // The low byte goes first, and the arithmetic shift keeps the sign: 0x1234 gives
            // {0x34, 0x12} and -2 gives {0xFE, 0xFF}.
            b[i] = Integer.valueOf(temp & 0xff).byteValue();
            temp = temp >> 8;
        }
        return b;
    }

    public static byte[] intToBytes(int number) {
        return ByteUtils.intToBytes(number);
    }

    public static String formatFloat(float value) {
        // Rounds to one decimal place: 2.46 becomes 24.6, which rounds to 25 and gives "2.5".
        return String.valueOf(Math.round(value * 10f) / 10f);
    }

    public static String formatWithFloat(String format, float value) {
        // The format must take a string placeholder, because the value is passed already formatted
        // as a String.
        return String.format(Locale.getDefault(), format, formatFloat(value));
    }

    public static float toKilometersPerHour(float metersPerSecond) {
        // Example: 10 m/s becomes 10 / 1000 * 3600 = 36 km/h.
        return metersPerSecond / 1000f * 60f * 60f;
    }

    public static float toFeet(float meters) {
        return meters * metersToFeetFactor;
    }
}
