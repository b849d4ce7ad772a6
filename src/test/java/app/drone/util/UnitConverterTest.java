/*
 * Checks unit conversion and formatting: 100 m gives 328.1 ft after rounding to one decimal, and
 * 10 m/s gives 36 km/h. The float 12.35 formats as "12.4", and emptyBytes(4) is four zero bytes.
 */
package app.drone.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConverterTest {

    @Test
    public void convertsUnitsAndRoundsToOneDecimal() {
        assertEquals(328.1f, UnitConverter.toFeet(100f), 1e-3f);
        assertEquals(36f, UnitConverter.toKilometersPerHour(10f), 1e-4f);
        assertEquals("12.4", UnitConverter.formatFloat(12.35f));
    }

    @Test
    public void emptyBytesHasTheAskedLength() {
        assertArrayEquals(new byte[4], UnitConverter.emptyBytes(4));
    }
}
