/*
 * Checks the static pan smoother, whose history outlives a single call, so setUp resets it before
 * each test.
 */
package app.drone.util;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class AxisSmootherTest {

    @Before
    public void setUp() {
        AxisSmoother.reset();
    }

    @Test
    public void averagesRecentPositionsUntilReset() {
        assertEquals(64, AxisSmoother.computePan(640));
        // (640 + 1280) / 2 = 960, a quarter frame right of centre.
        assertEquals(96, AxisSmoother.computePan(1280));
        AxisSmoother.reset();
        // With the history cleared, 1280 alone gives 127 rather than the averaged 96.
        assertEquals(127, AxisSmoother.computePan(1280));
    }
}
