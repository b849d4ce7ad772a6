/*
 * Hosts SettingsDialog in a bare FragmentActivity the way the flight screen does, then drives its
 * pages with clicks. The tests check what lands in FlyPreferences, what the pages display, and
 * what reaches a StandInDrone over the network. setUp pins the unit, novice and fly-line
 * preferences, so displayed values do not depend on earlier runs. tearDown puts back the static
 * state that tests change. If a drone was linked, tearDown also stops it and waits until
 * AppContext reports the link lost. Every test must call open() before tab(), and tests that talk
 * to the drone must call link() before open().
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.core.app.base.AppContext;
import com.maginon.maginonairgps.R;
import com.google.gson.Gson;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.FlyInfoBean;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.view.SettingsDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.drone.DroneApp;
import app.drone.core.db.FlyRecordStore;
import app.drone.util.FlightLimitController;
import app.drone.util.FlyPreferences;
import app.drone.util.ProtocolParser;
import stubs.drone.StandInDrone;

/** The settings dialog of the flight screen and its pages, hosted as the flight screen hosts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DroneApp.class)
public class SettingsDialogTest {

    /**
     * Created only in open(), and tearDown pauses it unconditionally, so every test has to call
     * open().
     */
    private ActivityController<FragmentActivity> controller;
    private SettingsDialog dialog;
    private FlyPreferences prefs;
    /**
     * Stays null unless link() ran, and tearDown uses that to decide whether a link has to be
     * taken down.
     */
    private StandInDrone drone;

    @Before
    public void setUp() {
        prefs = FlyPreferences.getInstance();
        // Unit 10 shows the 30 limit as "30", while unit 5 shows it in feet as "98", as the
        // general-page test shows by switching between the two.
        prefs.setUnit(10);
        prefs.setNovice(false);
        prefs.setShowFlyLine(false);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Restores values that the TF-mode and upgrade tests change, so later tests start from the
        // same state.
        prefs.setTfResolution(3);
        DroneApp.tfModeSupported = false;
        DroneApp.protocol = ProtocolEnum.SJ;
        if (drone != null) {
            // Auto reconnect is turned off first, so the stopped drone does not get linked again
            // while the loop waits.
            AppContext.setAutoReconnect(false);
            drone.stop();
            // the link reports the loss 5 s after it fails
            for (int i = 0; i < 100 && AppContext.isConnected(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // Clearing the ports lets later tests fall back to the app's default ports.
            System.clearProperty("drone.port");
            System.clearProperty("drone.udp.port");
            System.clearProperty("drone.event.port");
        }
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so it can host a dialog
        // fragment.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        dialog = new SettingsDialog();
        dialog.show(controller.get().getSupportFragmentManager(), "setting");
        // Runs the pending fragment transaction, so the dialog and its views exist when open()
        // returns.
        idle();
    }

    /** Picks a tab and returns the page then shown. */
    private Fragment tab(int id) {
        // Fails if more than one child page is visible after the click; returns null if none is.
        click(dialog.getDialog().findViewById(id));
        Fragment shown = null;
        for (Fragment page : dialog.getChildFragmentManager().getFragments()) {
            if (!page.isHidden()) {
                assertNull("one page at a time", shown);
                shown = page;
            }
        }
        return shown;
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static String text(Fragment page, int id) {
        // The page's view must already be created, otherwise getView() is null.
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper; the clock does not move, so delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Links the app to a stand-in drone of its own. */
    private void link() throws Exception {
        // The drone's TCP and UDP ports are read back after start(), and the app is pointed at
        // them below.
        drone = new StandInDrone(0, 0, 0).start();
        // Binding port 0 makes the system pick a free port; the socket closes at the end of the
        // block, so the app can bind that port itself.
        try (DatagramSocket free = new DatagramSocket(0)) {
            System.setProperty("drone.event.port", String.valueOf(free.getLocalPort()));
        }
        System.setProperty("drone.port", String.valueOf(drone.tcpPort()));
        System.setProperty("drone.udp.port", String.valueOf(drone.udpPort()));
        // The port properties are set before initServices, which starts the app's link to the
        // drone.
        DroneApp.getInstance().initServices();
        // Waits up to 100 × 50 ms = 5 s for the link; it does not fail by itself if the link never
        // comes up.
        for (int i = 0; i < 100 && !AppContext.isConnected(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The next SJ limit frame (type 6) the drone reads within ms, or null. */
    private byte[] limitFrame(long ms) throws InterruptedException {
        // Polls the drone's received queue in 50 ms slices until the deadline, discarding frames
        // whose first byte is not 0x5A or whose byte 3 is not 6.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            byte[] f = drone.received.poll(50, TimeUnit.MILLISECONDS);
            if (f != null && f[0] == 0x5A && f[3] == 6) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchPagesAndDismissIsReported() {
        // An array so the lambda can set it.
        boolean[] dismissed = {false};
        open();
        dialog.setDismissListener(() -> dismissed[0] = true);
        Fragment general = tab(R.id.tab_settings);
        assertTrue(general instanceof SettingsFragment);
        assertTrue(tab(R.id.tab_limit) instanceof LimitSettingsFragment);
        assertTrue(tab(R.id.tab_mode) instanceof ModeSwitchFragment);
        assertTrue(tab(R.id.tab_panel) instanceof ControlPanelFragment);
        assertTrue(tab(R.id.tab_zone) instanceof AirspaceZoneFragment);
        // The same instance comes back, so pages are kept and hidden when you switch tabs, not
        // created again.
        assertSame(general, tab(R.id.tab_settings));
        dialog.dismiss();
        idle();
        assertTrue(dismissed[0]);
    }

    @Test
    public void generalPageStoresPreferencesThatTheLimitPageShows() {
        open();
        Fragment general = tab(R.id.tab_settings);
        // Show-fly-line was set false in setUp, so one click must turn it on.
        click(general.getView().findViewById(R.id.switch_btn_1));
        assertTrue(prefs.isShowFlyLine());
        click(general.getView().findViewById(R.id.radiobutton_unit_5));
        assertEquals(5, prefs.getUnit());
        Fragment limits = tab(R.id.tab_limit);
        // With unit 5 selected, the 30 limit shows in feet as "98".
        assertEquals("98", text(limits, R.id.firstValueText));
        tab(R.id.tab_settings);
        click(general.getView().findViewById(R.id.radiobutton_unit_10));
        assertEquals("30", text(tab(R.id.tab_limit), R.id.firstValueText));
    }

    @Test
    public void upgradeStopsWhenNotConnected() {
        // Under this protocol the upgrade button is visible, as the next assertions require.
        DroneApp.protocol = ProtocolEnum.HACK_FLY; // the drones whose firmware the app carries
        open();
        assertFalse(AppContext.isConnected());
        View upgrade = tab(R.id.tab_settings).getView().findViewById(R.id.button_upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        click(upgrade);
        assertEquals("Drone not connected", ShadowToast.getTextOfLatestToast());
        // With no link, the app shows only a toast and never opens a confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noviceLimitsShowInFeet() {
        prefs.setUnit(5);
        open();
        Fragment limits = tab(R.id.tab_limit);
        // Turns on the novice limits; with unit 5 set before open(), all three values and the
        // summary are in feet.
        click(limits.getView().findViewById(R.id.limitSwitch));
        assertEquals("98", text(limits, R.id.firstValueText));
        assertEquals("98", text(limits, R.id.secondValueText));
        assertEquals("65", text(limits, R.id.thirdValueText));
        assertTrue(text(limits, R.id.rangeSummary).contains("ft"));
    }

    @Test
    public void limitsGoToTheDroneAndTheAckClosesTheWait() throws Exception {
        link();
        open();
        Fragment limits = tab(R.id.tab_limit);
        View send = limits.getView().findViewById(R.id.sendButton);
        click(send);
        // The send opens a progress dialog, which is the latest dialog the shadow has recorded.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // distance 30, heights 30 and 20 (the stored defaults): SJ limit frame type 6
        assertEquals("[90, 85, 8, 6, 30, 15, 20, 32, 0, 30, 0, 53]", Arrays.toString(limitFrame(5000)));
        // what the flight screen does on the drone's ack
        FlightLimitController.getInstance().apply();
        idle();
        assertFalse(wait.isShowing());
        // Once the ack is applied, the wait dialog closes and the send button is hidden.
        assertEquals(View.GONE, send.getVisibility());
    }

    @Test
    public void limitsSetDuringTheLastResendStillGoOut() throws Exception {
        link();
        open();
        FlightLimitController limits = FlightLimitController.getInstance();
        // In the frames, byte 9 carries the first limit value: 40 here, and 30 in the frame
        // checked in the test above.
        limits.configure(false, 40, 30, 20);
        for (int i = 0; i < 5; i++) { // five sends, 2 s apart
            assertEquals(40, limitFrame(3000)[9]);
        }
        // These new limits come after the fifth send, so the next frame must still carry them,
        // with byte 9 set to 30.
        limits.configure(false, 30, 30, 20);
        byte[] frame = limitFrame(3000);
        assertNotNull(frame);
        assertEquals(30, frame[9]);
        // Plays the drone's ack so the controller stops resending before tearDown.
        limits.apply();
    }

    @Test
    public void tfModeSwitchWaitsForTheDronesAnswer() {
        open();
        Fragment mode = tab(R.id.tab_mode);
        TextView mode1 = mode.getView().findViewById(R.id.textview_mode_1);
        // Picking a TF mode opens a wait dialog, which stays open until the drone answers.
        click(mode1);
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // the drone reports TF mode 1 (event FF 53 54 04)
        ProtocolParser.dispatchEvent(null, new byte[]{(byte) 0xFF, 0x53, 0x54, 4, 1});
        // The event byte array ends in mode 1; after it is handled, the wait dialog must be closed
        // and the preference set to 1.
        idle();
        assertFalse(wait.isShowing());
        assertEquals(1, prefs.getTfResolution());
        assertEquals(R.drawable.bg_mode_selected, shadowOf(mode1.getBackground()).getCreatedFromResId());
        // Tapping the mode already in use must not open a new wait dialog, so the latest dialog is
        // still the old one.
        click(mode1); // the mode in use: no switch
        assertSame(wait, ShadowDialog.getLatestDialog());
    }

    @Test
    public void eightQuickTapsRevealTheHiddenButtons() {
        open();
        Fragment panel = tab(R.id.tab_panel);
        View unlock = panel.getView().findViewById(R.id.unlockButton);
        TextView toggle = panel.getView().findViewById(R.id.toggleButton);
        // idle() never moves the clock, so all these taps happen at the same looper time; seven of
        // them keep the toggle hidden.
        for (int i = 0; i < 7; i++) {
            click(unlock);
        }
        assertEquals(View.GONE, toggle.getVisibility());
        click(unlock);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(View.GONE, unlock.getVisibility());
        assertFalse(toggle.isEnabled());
        // The toggle is shown disabled, and it is enabled only once 1.5 s of looper time has
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(toggle.isEnabled());

        // Message code 100 carries the switch state and 102 carries a reading, and each is written
        // into the panel's button text.
        EventMessage state = new EventMessage(100);
        state.data = true;
        EventBus.getDefault().post(state);
        assertEquals("Switch：ON", toggle.getText().toString());
        click(panel.getView().findViewById(R.id.readingButton));
        EventMessage reading = new EventMessage(102);
        reading.data = 87;
        EventBus.getDefault().post(reading);
        assertEquals("Read:87", text(panel, R.id.readingButton));
    }

    @Test
    public void zoneSwitchIsSaved() {
        open();
        // Expects the stored value to be inverted, so the result does not depend on what an
        // earlier run stored.
        boolean shown = prefs.getZoneSetting().isShowPrison();
        click(tab(R.id.tab_zone).getView().findViewById(R.id.prisonSwitch));
        assertEquals(!shown, prefs.getZoneSetting().isShowPrison());
    }

    @Test
    public void summaryTotalsAreCountedOncePerView() {
        // Stores one record of 150 s, so the summary has totals to display.
        FlyRecordStore store = new FlyRecordStore(RuntimeEnvironment.getApplication());
        store.saveRecord(new Gson().fromJson("{flightDuration:150,maxDistance:40,address:'A'}", FlyInfoBean.class));
        open();
        Fragment summary = tab(R.id.tab_summary);
        String time = text(summary, R.id.textview_flight_total_time);
        String mileage = text(summary, R.id.textview_flight_total_mileage);
        assertTrue(time.endsWith(" min"));
        // Detaching and attaching rebuilds the page's view; totals that were added twice would
        // change the text.
        dialog.getChildFragmentManager().beginTransaction().detach(summary).commitNow();
        dialog.getChildFragmentManager().beginTransaction().attach(summary).commitNow();
        assertEquals(time, text(summary, R.id.textview_flight_total_time));
        assertEquals(mileage, text(summary, R.id.textview_flight_total_mileage));
    }
}
