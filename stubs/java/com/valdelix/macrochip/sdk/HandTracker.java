package com.valdelix.macrochip.sdk;

/**
 * Stand-in for the native tracking library behind JNIManage, in plain Java: a template tracker on
 * the luma plane. The target box is cut out when given; each later frame is searched around the
 * last position for the best match (least mean absolute difference); too poor a match is a loss.
 */
public final class HandTracker {

    private static final int SEARCH = 24;
    private static final int LOST_DIFFERENCE = 40;
    private static byte[] template;
    private static int tw, th, tx, ty;

    private HandTracker() {
    }

    public static synchronized boolean setYUVData(byte[] frame, int width, int height, int[] result, boolean dataReady, int[] parameters) {
        float sx = width / 1280f, sy = height / 720f;
        if (dataReady) {
            tx = (int) (parameters[0] * sx);
            ty = (int) (parameters[1] * sy);
            tw = Math.min((int) (parameters[2] * sx), width - tx);
            th = Math.min((int) (parameters[3] * sy), height - ty);
            if (tw <= 0 || th <= 0 || tx < 0 || ty < 0) {
                template = null;
                return true;
            }
            template = new byte[tw * th];
            for (int y = 0; y < th; y++) {
                System.arraycopy(frame, (ty + y) * width + tx, template, y * tw, tw);
            }
        } else if (template == null) {
            return false;
        } else {
            long best = Long.MAX_VALUE;
            int bx = tx, by = ty;
            for (int y = Math.max(0, ty - SEARCH); y <= Math.min(height - th, ty + SEARCH); y += 2) {
                for (int x = Math.max(0, tx - SEARCH); x <= Math.min(width - tw, tx + SEARCH); x += 2) {
                    long d = difference(frame, width, x, y, best);
                    if (d < best) {
                        best = d;
                        bx = x;
                        by = y;
                    }
                }
            }
            if (best / ((long) ((tw + 1) / 2) * ((th + 1) / 2)) > LOST_DIFFERENCE) {
                template = null;
                return true;
            }
            tx = bx;
            ty = by;
        }
        result[0] = (int) (tx / sx);
        result[1] = (int) (ty / sy);
        result[2] = (int) (tw / sx);
        result[3] = (int) (th / sy);
        return false;
    }

    /** Sum of absolute luma differences over every second row and column; stops past limit. */
    private static long difference(byte[] frame, int width, int x, int y, long limit) {
        long sum = 0;
        for (int j = 0; j < th && sum < limit; j += 2) {
            for (int i = 0; i < tw; i += 2) {
                sum += Math.abs((frame[(y + j) * width + x + i] & 0xFF) - (template[j * tw + i] & 0xFF));
            }
        }
        return sum;
    }
}
