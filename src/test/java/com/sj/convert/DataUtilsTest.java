/*
 * Checks DataUtils' byte converters for two flight-info frames: a nine-byte array parsed into
 * FlyInfo, and FlyInfoBy0A packed into five bytes.
 */
package com.sj.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sj.convert.model.FlyInfo;
import com.sj.convert.model.FlyInfoBy0A;

import org.junit.Test;

public class DataUtilsTest {

    @Test
    public void flyInfoReadsOneUnsignedBytePerFieldInOrder() {
        // (byte) 200 is -56 as a signed Java byte; reading back 200 shows each field takes one
        // byte, read unsigned and in array order.
        FlyInfo info = DataUtils.convertGetFlyInfo(new byte[]{1, 2, 1, 2, 1, 4, (byte) 200, 1, 0});
        assertEquals(1, info.getUD());
        assertEquals(2, info.getLRS());
        assertEquals(1, info.getFB());
        assertEquals(2, info.getLR());
        assertEquals(1, info.getZoomInOut());
        assertEquals(4, info.getPlacSt());
        assertEquals(200, info.getZTP());
        assertEquals(1, info.getPhoto());
        assertEquals(0, info.getVido());
    }

    @Test
    public void frame0AcarriesPitchAndVideoInFiveBytes() {
        FlyInfoBy0A info = new FlyInfoBy0A();
        info.setPitch(150);
        info.setVideo(1);
        // 150 is outside the signed byte range, so it is written as its low 8 bits; the three
        // bytes after pitch and video stay zero.
        assertArrayEquals(new byte[]{(byte) 150, 1, 0, 0, 0}, DataUtils.convertFlyInfoBy0A(info));
    }
}
