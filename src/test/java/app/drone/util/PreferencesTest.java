/*
 * Checks three preference-backed stores: FlyPreferences for zone display and unit, UserStore for a
 * user read from JSON, and PlanePositionStore for a position and angle. FlyPreferences is a
 * singleton, so its static instance is cleared before each test and getInstance builds a fresh
 * one.
 */
package app.drone.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.drone.DroneApp;

import android.content.Context;

import com.sj.baselibrary.model.ZoneSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = DroneApp.class)
public class PreferencesTest {

    @Before
    public void freshPreferences() {
        ReflectionHelpers.setStaticField(FlyPreferences.class, "instance", null);
    }

    @Test
    public void zoneSettingShowsAllUntilSavedOtherwise() {
        FlyPreferences prefs = FlyPreferences.getInstance();
        assertTrue(prefs.getZoneSetting().isShowPrison());
        ZoneSetting setting = prefs.getZoneSetting();
        setting.setShowPrison(false);
        // The flag is changed on the returned object and written back with setZoneSetting. The
        // next read reflects it, while the other flags keep their default of true.
        prefs.setZoneSetting(setting);
        assertFalse(prefs.getZoneSetting().isShowPrison());
        assertTrue(prefs.getZoneSetting().isShowHospital());
        // Metric is the default unit of this build.
        assertEquals(10, prefs.getUnit());
    }

    @Test
    public void userIsReadFromItsJson() {
        assertNull(new UserStore().getUser());
        // Writes the JSON under the file and key the store reads; commit writes synchronously, so
        // the value is there for the next read.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE).edit()
                .putString("bean_json", "{\"userID\":\"7\",\"eMail\":\"a@b.c\",\"sex\":1}").commit();
        assertEquals("a@b.c", new UserStore().getUser().getEMail());
        assertEquals(1, new UserStore().getUser().getSex());
    }

    @Test
    public void planePositionKeepsEveryBit() {
        PlanePositionStore store = PlanePositionStore.getInstance();
        assertTrue(store.saveLocation(8.123456789012345, -47.98765432109876, 271));
        // A delta of 0 shows both doubles come back bit for bit, with no float rounding on the
        // way.
        assertArrayEquals(new double[]{8.123456789012345, -47.98765432109876}, store.getLocation(), 0);
        assertEquals(271, store.getAngle());
    }
}
