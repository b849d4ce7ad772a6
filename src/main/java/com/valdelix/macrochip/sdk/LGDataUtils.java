/*
 * Turns the two beans into data bytes using only shifts and casts, keeping the bean field order.
 * Neither method adds a header or a checksum.
 */
package com.valdelix.macrochip.sdk;

import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.mode.SJHySettingBean;

/**
 * Data parts of the 0x68 frames. Shorts are little-endian.
 */
public class LGDataUtils {

    /**
     * 6 bytes: height limit, distance limit, return height.
     */
    public static byte[] convertSJHySetInfo(SJHySettingBean bean) {
        // Each short goes out low byte first: Limhigh 300 (0x012C) gives 0x2C, 0x01. Negative
        // values keep their two's-complement bytes.
        return new byte[]{
                (byte) bean.Limhigh, (byte) (bean.Limhigh >> 8),
                (byte) bean.Limdistance, (byte) (bean.Limdistance >> 8),
                (byte) bean.Gohomehigh, (byte) (bean.Gohomehigh >> 8)};
    }

    /**
     * 13 bytes: rocker1..4, left/right trim, up/down trim, then key bits (bit 0 take-off, 1 land,
     * 2 go home, 3 follow me, 4 circle, 5 popular, 6 GPS mode, 7 stop), then bit 0 video and bit 1
     * vision follow, then ctrlPanel, display and 3 zero bytes.
     */
    public static byte[] convertHyControl(LGControlHyBean bean) {
        byte[] b = new byte[13];
        b[0] = (byte) bean.rocker1;
        b[1] = (byte) bean.rocker2;
        b[2] = (byte) bean.rocker3;
        b[3] = (byte) bean.rocker4;
        b[4] = (byte) bean.leftRightTrim;
        b[5] = (byte) bean.upDownTrim;
        // Only bit 0 of each flag is used. autoTakeoff, goHome and stop set to 1 give 1 + 4 + 128
        // = 0x85, and a flag of 2 counts as 0.
        b[6] = (byte) ((bean.autoTakeoff & 1) | (bean.autoLand & 1) << 1 | (bean.goHome & 1) << 2
                | (bean.followMe & 1) << 3 | (bean.circleFly & 1) << 4 | (bean.popularFly & 1) << 5
                | (bean.gpsMode & 1) << 6 | (bean.stop & 1) << 7);
        b[7] = (byte) ((bean.video & 1) | (bean.VisionFollow & 1) << 1);
        b[8] = (byte) bean.ctrlPanel;
        b[9] = (byte) bean.display;
        // Bytes 10 to 12 are never written, so they stay zero from array creation.
        return b;
    }
}
