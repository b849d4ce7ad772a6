/*
 * Builds WelcomeActivity with a StandInDrone running, presses its buttons with permissions granted
 * or refused, and checks which screen starts or which toast appears. Tests whose button starts the
 * services wait in awaitLink until AppContext reports ready. tearDown stops the drone with auto
 * reconnect off and idles the looper until the app reports the link lost. Only then is reconnect
 * turned back on, so the next test starts unlinked.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.core.app.base.AppContext;
import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.videoeditor.SelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import stubs.drone.StandInDrone;

/** The welcome screen's buttons: each opens its screen once its permissions are granted. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private StandInDrone drone;
    private ActivityController<WelcomeActivity> controller;
    private WelcomeActivity activity;

    @Before
    public void setUp() throws Exception {
        drone = new StandInDrone(8888, 8080, 8081).start();
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        AppContext.setAutoReconnect(false);
        drone.stop();
        // the link reports the loss 5 s after it fails
        for (int i = 0; i < 100 && AppContext.isConnected(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        AppContext.setAutoReconnect(true);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted before the test checks what started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Class<?> started() throws ClassNotFoundException {
        // Takes the next started intent off the queue and loads its class, so tests compare
        // classes rather than names.
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void controlWithPermissionsLinksAndOpensFlightScreen() throws Exception {
        // With storage, audio and location granted up front, the press goes straight on instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        click(R.id.control_btn);
        // Peeking leaves the intent queued for started() below and keeps it for building the
        // flight screen.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertEquals(ControlFActivity.class, started());
        awaitLink();
        // the flight screen runs and shows the card size the drone reports with each heartbeat
        ActivityController<ControlFActivity> flight = Robolectric.buildActivity(ControlFActivity.class, next).setup();
        TextView storage = flight.get().findViewById(R.id.sd_stream_tv);
        // Polls up to 100 times, 50 ms apart, until a heartbeat fills the storage text.
        for (int i = 0; i < 100 && storage.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The flight screen is torn down before the assertion, so it is closed even when the check
        // fails.
        flight.pause().stop().destroy();
        assertEquals("30.00G/20.00G", storage.getText().toString());
    }

    @Test
    public void refusedPermissionsShowError() {
        click(R.id.control_btn);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission is answered as denied, using the request code the screen
        // sent.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOpensLogList() throws Exception {
        activity.findViewById(R.id.content_layout).performLongClick();
        assertEquals(LogListActivity.class, started());
    }

    @Test
    public void editorWithStorageOpensClipPicker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.video_editor_btn);
        assertEquals(SelectActivity.class, started());
        // The editor button also starts the services, so the test waits for the link before
        // tearDown stops the drone.
        awaitLink();
    }

    @Test
    public void closingStopsPolling() {
        ActivityController<WelcomeActivity> closed = Robolectric.buildActivity(WelcomeActivity.class).setup();
        closed.pause().stop().destroy();
        // The private handler is read by reflection; after destroy it must hold no message 2017,
        // so no polling is left queued.
        Handler handler = ReflectionHelpers.getField(closed.get(), "handler");
        assertFalse(handler.hasMessages(2017));
    }

    /** initServices has linked the app to the drone, which has reported its state. */
    private static void awaitLink() throws InterruptedException {
        // 100 rounds of 50 ms give the app up to 5 s to become ready.
        for (int i = 0; i < 100 && !AppContext.isReady(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AppContext.isReady());
    }
}
