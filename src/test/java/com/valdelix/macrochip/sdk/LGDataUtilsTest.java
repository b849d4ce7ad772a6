/*
 * Pins the bytes LGDataUtils builds: the settings as three 16-bit values, low byte first, and the
 * control packet as 13 bytes of sticks, trims and key bits.
 */
package com.valdelix.macrochip.sdk;

import static org.junit.Assert.assertArrayEquals;

import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.mode.SJHySettingBean;

import org.junit.Test;

public class LGDataUtilsTest {

    @Test
    public void settingsAreThreeLittleEndianShorts() {
        SJHySettingBean bean = new SJHySettingBean();
        bean.Limhigh = 120;
        bean.Limdistance = 500;
        bean.Gohomehigh = 30;
        // 500 is 0x01F4, so 0xF4 comes before 0x01; 120 and 30 fit in their low byte and leave a
        // zero high byte.
        assertArrayEquals(new byte[]{120, 0, (byte) 0xF4, 0x01, 30, 0}, LGDataUtils.convertSJHySetInfo(bean));
    }

    @Test
    public void controlPacksSticksTrimsAndKeyBitsIn13Bytes() {
        LGControlHyBean bean = new LGControlHyBean();
        bean.rocker1 = 128;
        bean.rocker2 = 128;
        bean.rocker3 = 128;
        bean.rocker4 = 200;
        bean.leftRightTrim = 32;
        bean.upDownTrim = 32;
        bean.goHome = 1;
        bean.stop = 1;
        bean.VisionFollow = 1;
        byte[] b = LGDataUtils.convertHyControl(bean);
        // The three key flags show up as 0x84 in byte 6 (bits 7 and 2) and 0x02 in byte 7 (bit 1);
        // the last five bytes stay zero.
        assertArrayEquals(new byte[]{(byte) 128, (byte) 128, (byte) 128, (byte) 200, 32, 32,
                (byte) 0x84, 0x02, 0, 0, 0, 0, 0}, b);
    }
}
