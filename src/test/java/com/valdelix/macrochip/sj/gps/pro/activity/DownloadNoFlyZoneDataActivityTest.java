/*
 * Drives DownloadNoFlyZoneDataActivity with the StandIns servers started before each test. A
 * refused request ends in an ERROR dialog whose negative button opens the help link the server
 * sent. An empty serial number stops the download with a toast before any request. The back button
 * asks before the screen finishes. Each test sets the phone location and serial number in
 * preferences before building the activity, then clicks the views as a user would.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import app.drone.util.FlyPreferences;
import app.geofence.NoFlyZoneCache;
import app.net.StandIns;

import com.maginon.maginonairgps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadNoFlyZoneDataActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one finds the servers up.
        StandIns.startServers();
    }

    @Test
    public void theRefusedLicenceKeyEndsInTheErrorDialog() throws Exception {
        StandIns.setPhoneLocation(StandIns.LAT, StandIns.LNG);
        FlyPreferences.getInstance().setDroneSerialNumber("SN-TEST");
        // Clearing the cache first lets the isMapDataEmpty check below show that the refused
        // request stored nothing.
        NoFlyZoneCache.getInstance().setMapData(null);
        DownloadNoFlyZoneDataActivity activity = Robolectric.buildActivity(DownloadNoFlyZoneDataActivity.class).setup().get();

        activity.findViewById(R.id.download_btn).performClick();
        // The loading dialog shows first; the ERROR dialog follows the server's refusal.
        StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "ERROR".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ERROR", shadowOf(dialog).getTitle().toString());
        // The message quotes the serial number that went out with the request.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("SN-TEST"));
        assertTrue(NoFlyZoneCache.getInstance().isMapDataEmpty());

        // HELP opens the help URL the server sent; the screen stays.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the click posted, so the started intent is queued before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString().endsWith("/help"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutSerialNumberNothingIsRequested() {
        StandIns.setPhoneLocation(StandIns.LAT, StandIns.LNG);
        // An empty serial number is caught before anything is sent, so neither the loading dialog
        // nor the error dialog appears.
        FlyPreferences.getInstance().setDroneSerialNumber("");
        DownloadNoFlyZoneDataActivity activity = Robolectric.buildActivity(DownloadNoFlyZoneDataActivity.class).setup().get();

        activity.findViewById(R.id.download_btn).performClick();

        assertEquals("Unknown serial number", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backAsksBeforeLeaving() {
        DownloadNoFlyZoneDataActivity activity = Robolectric.buildActivity(DownloadNoFlyZoneDataActivity.class).setup().get();
        // The order matters: the second round's isFinishing check is what proves that the negative
        // button kept the screen open.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertFalse(activity.isFinishing());
            activity.findViewById(R.id.back_btn).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("WARNING", shadowOf(dialog).getTitle().toString());
            dialog.getButton(button).performClick(); // NO stays, YES leaves
            // Idling lets the button's handler run before the next round or the final check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }
}
