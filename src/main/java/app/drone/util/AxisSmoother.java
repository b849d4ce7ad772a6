/*
 * Static, synchronized state: a five-slot ring of recent x positions shared by every caller,
 * averaged and scaled into a rocker value clamped to 0–127.
 */
package app.drone.util;

/**
 * Turns the tracked target's x position (in the 1280-wide frame) into a pan rocker value:
 * 64 keeps still, 0 and 127 turn fully left and right. The last few positions are averaged so a
 * jittery box does not shake the drone; reset() forgets them when tracking stops.
 */
public class AxisSmoother {

    private static final int FRAME_WIDTH = 1280;
    private static final int CENTER = 64;
    private static final int[] samples = new int[5];
    private static int count;
    private static int next;

    public static synchronized void reset() {
        count = 0;
        next = 0;
    }

    public static synchronized int computePan(int xPos) {
        samples[next] = xPos;
        next = (next + 1) % samples.length;
        if (count < samples.length) {
            count++;
        }
        int sum = 0;
        for (int i = 0; i < count; i++) {
            // Summing slots 0 to count-1 stays right after wrap-around, since every slot is filled
            // once count reaches 5.
            sum += samples[i];
        }
        // Example: samples 960 and 1000 average 980, offset 980−640=340, pan
        // 64+340·64/640=64+34=98; integer division truncates toward zero.
        int offset = sum / count - FRAME_WIDTH / 2;
        int pan = CENTER + offset * CENTER / (FRAME_WIDTH / 2);
        // Clamps the edges, e.g. x=1280 gives 64+64=128, which is cut to 127.
        return Math.max(0, Math.min(127, pan));
    }
}
