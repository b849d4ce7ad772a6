/*
 * Pins down ByteUtils' conversions: little-endian int packing, unsigned two-byte reads, tenths
 * scaling, hex parsing and formatting, and the check for blank or NUL-padded text.
 */
package com.valdelix.baselibrary.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ByteUtilsTest {

    @Test
    public void numbersAreLittleEndianAndUnsigned() {
        // 0x1234F0 is packed lowest byte first: F0, 34, 12, 00.
        byte[] b = ByteUtils.intToBytes(0x1234F0);
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x34, 0x12, 0}, b);
        // two-byte header fields take the first two bytes and read back unsigned
        assertEquals(0x34F0, ByteUtils.bytesToInt(new byte[]{b[0], b[1]}));
        // A full four-byte value reads back signed, so -2 survives the round trip.
        assertEquals(-2, ByteUtils.bytesToInt(ByteUtils.intToBytes(-2)));
        // 0xFA is 250 unsigned, and a tenth of that is 25.0.
        assertEquals(25.0f, ByteUtils.tenthsValue((byte) 0xFA), 0f);
    }

    @Test
    public void hexRoundTripsInEitherCase() {
        assertArrayEquals(new byte[]{(byte) 0x8D, 0x36}, ByteUtils.hexToBytes("8d36"));
        // Hex is parsed in either case and printed in uppercase, with no separators here and with
        // spaces from bytesToString.
        assertEquals("8D3600", ByteUtils.toHexString(ByteUtils.hexToBytes("8D3600")));
        assertEquals("8D 36 00", ByteUtils.bytesToString(new byte[]{(byte) 0x8D, 0x36, 0}));
    }

    @Test
    public void zeroPaddedOrBlankTextIsInvalid() {
        assertTrue(ByteUtils.isInvalidString(null));
        assertTrue(ByteUtils.isInvalidString("  "));
        // Trailing NUL characters make the text invalid even though visible characters come before
        // them.
        assertTrue(ByteUtils.isInvalidString("F11\0\0"));
        assertFalse(ByteUtils.isInvalidString("F11_V2"));
    }
}
