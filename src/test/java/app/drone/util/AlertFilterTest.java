/*
 * Checks the alert filter's mapping and repeat suppression: a known code such as 00 or 30 comes
 * back with text appended, other codes come back as given, and an identical message sent again
 * straight away returns an empty string. Sound is switched off on each new filter before any
 * message is passed, so only the returned strings are checked.
 */
package app.drone.util;

import static org.junit.Assert.assertEquals;

import app.drone.DroneApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DroneApp.class)
public class AlertFilterTest {

    @Test
    public void repeatsWithinTheWindowAreDropped() {
        AlertFilter filter = new AlertFilter();
        filter.setSoundEnabled(false);
        assertEquals("00compass interfered, move drone or calibrate compass", filter.filterMessage("00"));
        assertEquals("", filter.filterMessage("00"));
        assertEquals("30Return home", filter.filterMessage("30"));
        assertEquals("", filter.filterMessage("30"));
        assertEquals("22low", filter.filterMessage("22low"));
        assertEquals("", filter.filterMessage("22low"));
    }

    @Test
    public void otherCodesPassUnchanged() {
        AlertFilter filter = new AlertFilter();
        filter.setSoundEnabled(false);
        // This build is no controller model, so 31 and 33 keep the drone's text.
        assertEquals("31lost", filter.filterMessage("31lost"));
        assertEquals("33low", filter.filterMessage("33low"));
        // A repeated 33low is returned again, not emptied as the repeated 22low was.
        assertEquals("33low", filter.filterMessage("33low"));
        assertEquals("99x", filter.filterMessage("99x"));
    }
}
