package app.drone.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConverterTest {

    @Test
    public void convertsUnitsAndRoundsToOneDecimal() {
        assertEquals(328.1f, UnitConverter.toFeet(100f), 1e-3f);
        assertEquals(36f, UnitConverter.toKilometersPerHour(10f), 1e-4f);
        assertEquals("12.3", UnitConverter.formatFloat(12.34f));
        assertEquals("12.4", UnitConverter.formatFloat(12.35f));
    }

    @Test
    public void bytesAreLowByteFirst() {
        byte[] bytes = UnitConverter.intToBytes(0x12345678);
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, bytes);
        assertEquals(0x12345678, UnitConverter.bytesToInt(bytes));
        assertEquals(-2, UnitConverter.bytesToInt(UnitConverter.intToBytes(-2)));
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x7F}, UnitConverter.shortToBytes((short) 0x7FFF));
    }
}
