/*
 * Received bytes gather in one buffer under a shared lock; getOneFrame checks it at most twice,
 * cuts off the first whole frame, drops any bytes before that frame's start and keeps the rest for
 * later calls, while releaseStream wakes any waiting caller so it returns null. The decoder keeps
 * the last SPS and PPS fields in static state across calls, so slices give pictures only once an
 * SPS with profile below 100 and picture-order type 0 or 2 has set widthMbs. A read past the end
 * of a NAL unit throws away the picture built so far instead of throwing.
 */
package com.valdelix.sdk;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the native library vison_main behind VNDK (stream assembly and H.264 decode), in plain Java.
 * Assembly: the received bytes are cut into frames, JPEG frames from FFD8 to FFD9, H.264 (Annex B) into access units
 * (a unit ends where an AUD, SPS or a second slice begins). Decode: H.264 Baseline pictures whose macroblocks are all
 * I_PCM (raw samples, as the stand-in drone sends) become I420; other coding (CAVLC/CABAC residuals) is not decoded
 * here and yields a FrameInfo with a null frame.
 */
public final class VisonMain {

    private static final Object lock = new Object();
    private static ByteArrayOutputStream stream;
    private static boolean decoding;
    private static int widthMbs;
    private static int heightMbs;
    private static int log2MaxFrameNum;
    private static int pocType;
    private static int log2MaxPocLsb;
    private static boolean frameMbsOnly = true;
    private static boolean bottomFieldPicOrder;
    private static boolean deblockingControl;
    private static boolean redundantPicCnt;

    private VisonMain() {
    }

    public static void createStream(int type) {
        synchronized (lock) {
            stream = new ByteArrayOutputStream();
        }
    }

    public static void addStream(byte[] data, int len) {
        synchronized (lock) {
            if (stream != null) {
                stream.write(data, 0, len);
                lock.notifyAll();
            }
        }
    }

    public static void releaseStream() {
        synchronized (lock) {
            stream = null;
            lock.notifyAll();
        }
    }

    /** The next whole frame, waiting up to 20 ms for one; null if there is none yet. */
    public static byte[] getOneFrame() {
        synchronized (lock) {
            for (int tries = 0; tries < 2; tries++) {
                if (stream == null) {
                    return null;
                }
                byte[] buf = stream.toByteArray();
                int end = frameEnd(buf);
                if (end > 0) {
                    int start = frameStart(buf);
                    stream.reset();
                    stream.write(buf, end, buf.length - end);
                    byte[] frame = new byte[end - start];
                    System.arraycopy(buf, start, frame, 0, frame.length);
                    return frame;
                }
                try {
                    lock.wait(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return null;
        }
    }

    private static int frameStart(byte[] b) {
        if (b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return 0;
        }
        int s = nextStartCode(b, 0);
        return s < 0 ? 0 : s;
    }

    /** End offset of the first whole frame in b, or -1. */
    private static int frameEnd(byte[] b) {
        if (b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            for (int i = 2; i + 1 < b.length; i++) {
                if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) == 0xd9) {
                    return i + 2;
                }
            }
            return -1;
        }
        boolean slice = false;
        for (int i = nextStartCode(b, 0); i >= 0; i = nextStartCode(b, i + 3)) {
            int p = b[i + 2] == 1 ? i + 3 : i + 4;
            if (p >= b.length) {
                return -1;
            }
            int type = b[p] & 0x1f;
            boolean isSlice = type == 1 || type == 5;
            if (slice && (isSlice || type == 7 || type == 9)) {
                return i;
            }
            slice |= isSlice;
        }
        return -1;
    }

    /** Offset of the next 00 00 01 or 00 00 00 01 at or after from, or -1. */
    private static int nextStartCode(byte[] b, int from) {
        for (int i = from; i + 2 < b.length; i++) {
            if (b[i] == 0 && b[i + 1] == 0) {
                if (b[i + 2] == 1) {
                    return i;
                }
                if (b[i + 2] == 0 && i + 3 < b.length && b[i + 3] == 1) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean initDecodeH264() {
        decoding = true;
        widthMbs = 0;
        return true;
    }

    public static void releaseDecode() {
        decoding = false;
    }

    public static Define.FrameInfo decodeH264(byte[] au) {
        byte[] picture = null;
        if (decoding) {
            for (int i = nextStartCode(au, 0); i >= 0; ) {
                int p = au[i + 2] == 1 ? i + 3 : i + 4;
                int next = nextStartCode(au, p);
                byte[] nal = unescape(au, p, next < 0 ? au.length : next);
                int type = nal[0] & 0x1f;
                try {
                    if (type == 7) {
                        readSps(new Bits(nal));
                    } else if (type == 8) {
                        readPps(new Bits(nal));
                    } else if ((type == 1 || type == 5) && widthMbs > 0) {
                        picture = readPcmSlice(new Bits(nal), type, (nal[0] >> 5) & 3, picture);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    picture = null;
                }
                i = next;
            }
        }
        return new Define.FrameInfo(picture, widthMbs * 16, heightMbs * 16);
    }

    private static void readSps(Bits r) {
        r.u(8);
        int profile = r.u(8);
        r.u(16);
        r.ue();
        if (profile >= 100) {
            widthMbs = 0;
            return;
        }
        log2MaxFrameNum = r.ue() + 4;
        pocType = r.ue();
        if (pocType == 0) {
            log2MaxPocLsb = r.ue() + 4;
        } else if (pocType == 1) {
            widthMbs = 0;
            return;
        }
        r.ue();
        r.u(1);
        widthMbs = r.ue() + 1;
        int mapUnits = r.ue() + 1;
        frameMbsOnly = r.u(1) == 1;
        heightMbs = frameMbsOnly ? mapUnits : mapUnits * 2;
    }

    private static void readPps(Bits r) {
        r.u(8);
        r.ue();
        r.ue();
        r.u(1);
        bottomFieldPicOrder = r.u(1) == 1;
        r.ue();
        r.ue();
        r.ue();
        r.u(3);
        r.se();
        r.se();
        r.se();
        deblockingControl = r.u(1) == 1;
        r.u(1);
        redundantPicCnt = r.u(1) == 1;
    }

    /** Reads an I slice of I_PCM macroblocks into the picture (made when null); null if the slice is not one. */
    private static byte[] readPcmSlice(Bits r, int nalType, int refIdc, byte[] picture) {
        r.u(8);
        int firstMb = r.ue();
        if (r.ue() % 5 != 2) {
            return null;
        }
        r.ue();
        r.u(log2MaxFrameNum);
        if (!frameMbsOnly && r.u(1) == 1) {
            r.u(1);
        }
        if (nalType == 5) {
            r.ue();
        }
        if (pocType == 0) {
            r.u(log2MaxPocLsb);
            if (bottomFieldPicOrder) {
                r.se();
            }
        }
        if (redundantPicCnt) {
            r.ue();
        }
        if (refIdc != 0) {
            if (nalType == 5) {
                r.u(2);
            } else if (r.u(1) == 1) {
                return null;
            }
        }
        r.se();
        if (deblockingControl && r.ue() != 1) {
            r.se();
            r.se();
        }
        int w = widthMbs * 16;
        int h = heightMbs * 16;
        if (picture == null) {
            picture = new byte[w * h * 3 / 2];
        }
        for (int mb = firstMb; mb < widthMbs * heightMbs && r.more(); mb++) {
            if (r.ue() != 25) {
                return null;
            }
            r.align();
            int mx = mb % widthMbs;
            int my = mb / widthMbs;
            for (int y = 0; y < 16; y++) {
                r.bytes(picture, (my * 16 + y) * w + mx * 16, 16);
            }
            for (int plane = 0; plane < 2; plane++) {
                int base = w * h + plane * (w / 2) * (h / 2);
                for (int y = 0; y < 8; y++) {
                    r.bytes(picture, base + (my * 8 + y) * (w / 2) + mx * 8, 8);
                }
            }
        }
        return picture;
    }

    /** The NAL bytes without emulation-prevention bytes (00 00 03). */
    private static byte[] unescape(byte[] b, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(to - from);
        int zeros = 0;
        for (int i = from; i < to; i++) {
            if (zeros >= 2 && b[i] == 3) {
                zeros = 0;
                continue;
            }
            zeros = b[i] == 0 ? zeros + 1 : 0;
            out.write(b[i]);
        }
        return out.toByteArray();
    }

    /** Bit reader over a NAL unit. */
    private static final class Bits {
        private final byte[] data;
        private int pos;

        Bits(byte[] data) {
            this.data = data;
        }

        int u(int n) {
            int v = 0;
            for (int i = 0; i < n; i++, pos++) {
                v = (v << 1) | ((data[pos >> 3] >> (7 - (pos & 7))) & 1);
            }
            return v;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0) {
                zeros++;
            }
            return (1 << zeros) - 1 + u(zeros);
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }

        void align() {
            pos = (pos + 7) & ~7;
        }

        void bytes(byte[] dst, int off, int n) {
            System.arraycopy(data, pos >> 3, dst, off, n);
            pos += n * 8;
        }

        /** Whether more than the trailing stop bit is left. */
        boolean more() {
            return pos < data.length * 8 - 8;
        }
    }
}
