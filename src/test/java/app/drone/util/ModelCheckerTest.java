/*
 * Pins the model flags of this build: isAirGps and hasModeSwitch hold, while isF11, isDroneFamily,
 * isProModel and isFPro do not. Changing the build's model settings therefore makes this test
 * fail.
 */
package app.drone.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.drone.DroneApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DroneApp.class)
public class ModelCheckerTest {

    @Test
    public void thisBuildIsTheAirGpsFlavor() {
        assertTrue(ModelChecker.isAirGps());
        assertTrue(ModelChecker.hasModeSwitch());
        assertFalse(ModelChecker.isF11());
        assertFalse(ModelChecker.isDroneFamily());
        assertFalse(ModelChecker.isProModel() || ModelChecker.isFPro());
    }
}
