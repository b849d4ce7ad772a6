/*
 * Stateless static helpers: emptiness checks, byte widening, little-endian packing and hex text.
 * The several names for one check (isEmpty, isEmptyString, isEmptyList) all reach the same test.
 */
package com.valdelix.baselibrary.utils;

import app.drone.util.UnitConverter;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Byte, hex and emptiness helpers. Multi-byte numbers are little-endian: the first byte is the
 * lowest, as the drone frames carry them.
 */
public class ByteUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmptyString(String s) {
        return isEmpty(s);
    }

    public static boolean isEmptyList(Collection<?> c) {
        return isEmpty(c);
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * True for null, blank text, or text holding a character outside printable ASCII (such as the
     * zero padding of an unset field).
     */
    public static boolean isInvalidString(String s) {
        if (s == null || s.trim().isEmpty()) return true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Printable ASCII runs from 0x20 to 0x7E, so a single NUL, a tab or a non-ASCII letter
            // such as é makes the whole string invalid.
            if (c < 0x20 || c > 0x7E) return true;
        }
        return false;
    }

    public static int toUnsignedInt(byte b) {
        return b & 0xFF;
    }

    /**
     * One unsigned byte counted in tenths, e.g. 0x25 (37) gives 3.7.
     */
    public static float tenthsValue(byte b) {
        return toUnsignedInt(b) / 10f;
    }

    /**
     * Little-endian, each byte unsigned: {0x34, 0x12} gives 0x1234.
     */
    public static int bytesToInt(byte[] bytes) {
        return UnitConverter.bytesToInt(bytes);
    }

    /**
     * Four bytes, lowest first.
     */
    public static byte[] intToBytes(int value) {
        // Each cast keeps the low 8 bits, so 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. The sign
        // bits that >> shifts in are cut away by the casts, so -1 gives four 0xFF bytes.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Two upper-case hex digits per byte with no separator; null gives "".
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking first keeps a negative byte to two digits: -1 prints FF, not FFFFFFFF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        return toHexString(bytes);
    }

    /**
     * Hex digits with a space between bytes, for logs.
     */
    public static String bytesToString(byte[] bytes) {
        // Puts a space after each pair that has a character after it, so 0A1B2C becomes 0A 1B 2C
        // with no trailing space.
        return toHexString(bytes).replaceAll("(..)(?=.)", "$1 ");
    }

    /**
     * Reads pairs of hex digits in either case; an odd last digit is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Each pair is parsed as 0..255 and then cast, so FF becomes -1. A pair that is not
            // hex throws NumberFormatException.
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }
}
