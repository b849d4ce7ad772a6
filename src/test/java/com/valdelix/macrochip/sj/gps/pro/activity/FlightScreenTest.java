/*
 * Runs ControlFActivity against a StandInDrone on ports 8888, 8080 and 8081, with the unit
 * preference set to 5 and restored afterwards. Some tests feed frames straight into ProtocolParser
 * or onData and read the views at once. Others call link to start the app's services and wait for
 * a real connection before they press buttons and watch what the drone receives. Statics and
 * singletons outlive each test, so tearDown puts them back. Main-looper idling stands in for the
 * UI thread, and await polls for work that finishes elsewhere.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravetra.activity.MediaActivity;
import com.core.app.base.AppContext;
import com.maginon.maginonairgps.R;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.view.CustomMapView;
import com.sj.baselibrary.view.SettingsDialog;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.egl.view.VideoSurfaceView;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.drone.FlightActivity;
import app.drone.util.FlyPreferences;
import app.drone.util.ProtocolParser;
import app.media.video.opengl.manager.RendererManager;
import app.media.video.opengl.renderer.FrameRenderer;
import app.snapshot.PhotoCapture;
import app.snapshot.SnapshotHelper;
import app.usb.StreamManager;
import stubs.drone.StandInDrone;

/** The flight screen with the stand-in drone: telemetry, shutter, album, data update, map inset, settings, take-off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class FlightScreenTest {

    private StandInDrone drone;
    private ActivityController<ControlFActivity> controller;
    private ControlFActivity activity;
    /**
     * The unit preference found before the test, put back in tearDown.
     */
    private int unit;
    /**
     * Read when the test instance is made, so a test that changes the static shoot mode is undone
     * in tearDown.
     */
    private final SnapshotHelper.ShootMode shootMode = ConfigureInfo.IMAGE_SAVE_TYPE;

    @Before
    public void setUp() throws Exception {
        drone = new StandInDrone(8888, 8080, 8081).start();
        unit = FlyPreferences.getInstance().getUnit();
        // With unit 5 the screen shows feet, as telemetryShowsInFeet expects; moreOpensSettings
        // switches to 10 and expects metres.
        FlyPreferences.getInstance().setUnit(5);
        controller = Robolectric.buildActivity(ControlFActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Auto reconnect goes off before the drone stops, so the app does not link again while the
        // wait below runs; it comes back on only after the loss is reported.
        AppContext.setAutoReconnect(false);
        drone.stop();
        // the link reports the loss 5 s after it fails
        await(() -> !AppContext.isConnected(), Duration.ofSeconds(1));
        AppContext.setAutoReconnect(true);
        FlyPreferences.getInstance().setUnit(unit);
        // These statics and singletons outlive the activity, so each is reset for the next test.
        FlightActivity.flying = false;
        RendererManager.getInstance().release();
        PhotoCapture.getInstance().setListener(null);
        ConfigureInfo.IMAGE_SAVE_TYPE = shootMode;
    }

    private void link() throws InterruptedException {
        // Starts the services as the application would, then polls every 50 ms until the app is
        // both ready and connected; tests that talk to the drone call this first.
        MyApplication.getInstance().initServices();
        await(() -> AppContext.isReady() && AppContext.isConnected(), Duration.ZERO);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 5A 55 LEN TYPE DATA CK, as the drone sends it. */
    private void frame(int type, int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each int is narrowed to a byte, so 0xE8 becomes -24 and anything above 255 loses its
            // high bits.
            data[i] = (byte) values[i];
        }
        // The assertions follow without any idling, so the views change during this call.
        ProtocolParser.dispatchPayload(activity, StandInDrone.sjFrame(type, data));
    }

    @Test
    public void telemetryShowsInFeet() {
        frame(0x25, 0, 0, 0, 0, 0, 2, 0, 0, 0); // airborne
        // Values are low byte first, in tenths: 0xE8, 3 is 1000, so 100.0 m; 100, 0 gives 10.0 and
        // 50, 0 gives 5.0.
        frame(0x21, 0xE8, 3, 100, 0, 50, 0, 0, 0); // 100.0 m away, 10.0 m high, 5.0 m/s
        // In feet: 100.0 m × 3.2808 is 328.1, 10.0 m is 32.8 and 5.0 m/s is 16.4.
        assertEquals("D 328.1", text(R.id.distance_tv));
        assertEquals("H 32.8", text(R.id.height_tv));
        assertEquals("DS 16.4", text(R.id.horizontal_speed_tv));
        assertEquals("ft", text(R.id.height_unit_tv));
    }

    @Test
    public void batteryLevelsFollowTheirCurvesAndOnlyFall() {
        ImageView plane = activity.findViewById(R.id.plane_voltage_iv);
        ImageView remote = activity.findViewById(R.id.remote_control_iv);
        activity.onData(215, new byte[]{117}); // 11.7 V
        activity.onData(216, new byte[]{39}); // 3.9 V
        // 11.7 V sits at 65% on the plane's curve and 3.9 V at 75% on the remote's; each level
        // also picks its icon step.
        assertEquals("65%", text(R.id.plane_voltage_tv));
        assertEquals(R.drawable.ic_plane_v_3, shadowOf(plane.getDrawable()).getCreatedFromResId());
        assertEquals("75%", text(R.id.remote_control_tv));
        assertEquals(R.drawable.ic_remote_control_4, shadowOf(remote.getBackground()).getCreatedFromResId());
        // 12.6 V is higher than the shown reading, so it is ignored and 65% stays.
        activity.onData(215, new byte[]{126});
        assertEquals("65%", text(R.id.plane_voltage_tv));
        // The alert drops the icon to its lowest step and narrows the map's flying radius to 30.
        activity.onData(4030, new byte[]{15}); // the drone's low-voltage alert
        assertEquals(R.drawable.ic_plane_v_0, shadowOf(plane.getDrawable()).getCreatedFromResId());
        assertEquals(30, CustomMapView.flyRadiusLimit);
        activity.onData(2016, null); // a new link shows the next reading whatever it is
        assertEquals(300, CustomMapView.flyRadiusLimit);
        // After the new link, the same 12.6 V that was ignored before now shows 100%, because the
        // only-fall rule starts over.
        activity.onData(215, new byte[]{126});
        assertEquals("100%", text(R.id.plane_voltage_tv));
        assertEquals(R.drawable.ic_plane_v_5, shadowOf(plane.getDrawable()).getCreatedFromResId());
        // a lost remote hides its reading for 5 s
        activity.onData(4027, "31".getBytes());
        activity.onData(216, new byte[]{39});
        assertEquals("", text(R.id.remote_control_tv));
        // Advancing the main looper's clock by 5 s ends the hiding, so the next reading shows
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.onData(216, new byte[]{39});
        assertEquals("75%", text(R.id.remote_control_tv));
    }

    @Test
    public void shutterSavesTheDronesPhoto() throws Exception {
        link();
        // the drone's original rather than the app's setting (the screen's picture, blank without a GPU)
        ConfigureInfo.IMAGE_SAVE_TYPE = SnapshotHelper.ShootMode.LOCAL_REMOTE_ORIGINAL;
        // The await below looks here for exactly one file whose name starts with IMG_.
        File dir = new File(AppContext.storagePath);
        click(R.id.shut_btn);
        // the GL thread saves the next frame it draws (Robolectric runs no GL thread)
        VideoSurfaceView video = (VideoSurfaceView) activity.rootView;
        video.getSurfaceRenderer().onSurfaceChanged(null, 64, 48);
        video.getSurfaceRenderer().onDrawFrame(null);
        // the drone's 1280x720 JPEG, once written in full
        await(() -> {
            File[] files = dir.listFiles((d, name) -> name.startsWith("IMG_"));
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            // Only the bounds are decoded, so the width is read without loading pixels; with no
            // file or more than one, the empty path leaves the width short of 1280 and polling
            // goes on.
            BitmapFactory.decodeFile(files != null && files.length == 1 ? files[0].getPath() : "", size);
            return size.outWidth == 1280;
        }, Duration.ZERO);
    }

    @Test
    public void albumButtonOpensAlbum() {
        // The album button starts MediaActivity.
        click(R.id.album_btn);
        assertEquals(MediaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoComesBackAfterTheDataUpdateScreen() throws Exception {
        EventBus.getDefault().post(new EventMessage(500)); // the no-fly-zone data is stale
        // Accepting the dialog that the event raised starts the update screen once the looper is
        // idled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadNoFlyZoneDataActivity.class.getName(), update.getComponent().getClassName());
        // The lifecycle calls follow Android's order when one screen covers another and then
        // closes: the flight screen pauses and stops, the update screen is set up and paused, the
        // flight screen restarts and resumes, and only then is the update screen stopped and
        // destroyed.
        controller.pause().stop();
        ActivityController<DownloadNoFlyZoneDataActivity> other =
                Robolectric.buildActivity(DownloadNoFlyZoneDataActivity.class, update).setup();
        other.pause();
        controller.restart().resume();
        other.stop().destroy();
        // the next frame reaches the flight screen's own renderer on its GL thread; the live
        // stream an earlier test linked is stopped so that none of its frames replaces this one
        StreamManager.getInstance().stop();
        // 320 × 240 × 3 / 2 is 115200 bytes, one 320x240 frame at 1.5 bytes per pixel.
        byte[] data = new byte[320 * 240 * 3 / 2];
        activity.onFrameData(320, 240, data);
        // The renderer keeps its last frame in the private field packet, read here by reflection.
        Field packet = FrameRenderer.class.getDeclaredField("packet");
        packet.setAccessible(true);
        FrameRenderer renderer = ((VideoSurfaceView) activity.rootView).getSurfaceRenderer();
        await(() -> {
            try {
                DataPacket drawn = (DataPacket) packet.get(renderer);
                // The arrays are compared by reference, so only the array passed to onFrameData
                // counts, not an equal one from elsewhere.
                return drawn != null && drawn.getData() == data;
            } catch (IllegalAccessException e) {
                // A BooleanSupplier cannot throw a checked exception, so it is rethrown as a test
                // failure.
                throw new AssertionError(e);
            }
        }, Duration.ZERO);
    }

    @Test
    public void windowsButtonSwapsTheAttitudeViewForTheMap() {
        View map = null;
        // The map has no id here; it is a CustomMapView among the video view's siblings, so the
        // parent is scanned and the last match kept.
        ViewGroup container = (ViewGroup) activity.rootView.getParent();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof CustomMapView) {
                map = container.getChildAt(i);
            }
        }
        assertTrue(activity.findViewById(R.id.angle_view).isShown());
        // The first press hides the attitude view and shows the map as an inset.
        click(R.id.windows_btn);
        assertFalse(activity.findViewById(R.id.angle_view).isShown());
        assertTrue(map.isShown());
        click(R.id.windows_btn); // the map full screen
        assertTrue(map.isShown());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, map.getLayoutParams().width);
    }

    @Test
    public void moreOpensSettings() {
        click(R.id.more);
        DialogFragment settings = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("setting");
        assertTrue(settings instanceof SettingsDialog);
        assertTrue(settings.getDialog().isShowing());
        // The unit changes while the dialog is open, so only the re-read on closing can bring "m"
        // to the screen.
        FlyPreferences.getInstance().setUnit(10);
        settings.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("m", text(R.id.height_unit_tv)); // the units are read again as it closes
    }

    @Test
    public void takeOffSlideSendsTakeOff() throws Exception {
        link();
        click(R.id.to_fly_btn);
        View slider = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_slide);
        // Laying the slider out at 400x44 gives it a width, so the drag from x 20 to x 400 crosses
        // all of it; y 22 is its middle.
        slider.layout(0, 0, 400, 44);
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 22, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 400, 22, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 400, 22, 0));
        // Received frames are polled for up to 10 s, stopping at the first with 2 at index 3 and 1
        // at index 4; any other frame is skipped.
        long end = System.currentTimeMillis() + 10000;
        byte[] f = null;
        while (System.currentTimeMillis() < end && (f == null || f[3] != 2 || f[4] != 1)) {
            f = drone.received.poll(50, TimeUnit.MILLISECONDS);
        }
        // the attitude frame with its take-off bit set
        assertTrue(f != null && f[0] == 0x5A && f[3] == 2 && f[4] == 1);
    }

    @Test
    public void functionPopupTurnsVrOnAndOff() throws Exception {
        link();
        // Two rounds: the first tap turns VR on and must show the on icon, the second turns it
        // off; each tap also closes the popup.
        for (int res : new int[]{R.drawable.ic_vr_on, R.drawable.ic_vr_off}) {
            click(R.id.function_btn);
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            TextView vr = popup.getContentView().findViewById(R.id.vr_btn);
            vr.performClick();
            assertFalse(popup.isShowing());
            assertEquals(res, shadowOf(vr.getCompoundDrawables()[1]).getCreatedFromResId());
        }
    }

    /** Waits up to 5 s, idling the main looper by the given step. */
    private static void await(BooleanSupplier condition, Duration step) throws InterruptedException {
        // 100 rounds of 50 ms make the 5 s; each round also advances the main looper by step, so
        // Duration.ZERO only polls while a positive step lets delayed messages fire.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        // The condition is checked once more, so a timeout fails the test.
        assertTrue(condition.getAsBoolean());
    }
}
