/*
 * Tests the flight record screens: the list (MainActivity), the replay (DetailActivity) with its
 * playback, units, map and sharing, and SeekPlaneActivity. record() builds a record in memory,
 * with one detail row per height at a fixed position. The record is passed to the replay through
 * the FLY_INFO extra; only the list test stores records through FlyRecordStore first. freshStore
 * clears static caches before each test, so nothing from an earlier test's application carries
 * over, and sets unit 10.
 */
package com.sj.baselibrary.flightRecord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.drone.DroneApp;
import app.drone.core.db.FlyRecordStore;
import app.drone.util.FileUtils;
import app.drone.util.FlyPreferences;
import app.drone.util.PlanePositionStore;
import app.net.StandIns;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.maginon.maginonairgps.R;
import com.sj.baselibrary.activity.SeekPlaneActivity;
import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;
import com.sj.baselibrary.view.Custom2MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DroneApp.class)
public class FlightRecordsTest {

    @Before
    public void freshStore() {
        // Drops the statically held database, so this test's store opens against the current
        // application.
        ReflectionHelpers.setStaticField(FlyRecordStore.class, "db", null);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // Unit 10 shows metres and m/s, as the metric replay checks show.
        FlyPreferences.getInstance().setUnit(10);
    }

    /**
     * With a duration of 150 s, each record shows as "2.50 min". Every row has hs 3, which shows
     * as 3.0 m/s, 9.8 ft/s or 10.8 km/h depending on the unit. up is 1 only above height 1, so
     * record(d, 1, 2) gives one row with the up icon off and one with it on.
     */
    private static FlyInfoBean record(String date, float... heights) {
        FlyInfoBean info = new FlyInfoBean();
        info.setLogDate(date);
        info.setFlightDuration(150);
        List<FlyDetailInfoBean> rows = new ArrayList<>();
        for (float h : heights) {
            FlyDetailInfoBean row = new FlyDetailInfoBean();
            row.setDetail_id(date);
            row.setLat(47.37);
            row.setLon(8.54);
            row.setH(h);
            row.setHs(3);
            row.setUp(h > 1 ? 1 : 0);
            rows.add(row);
        }
        info.setData(rows);
        return info;
    }

    private static DetailActivity replay(FlyInfoBean info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("FLY_INFO", info);
        // setup() takes the replay through create, start and resume, so its views and playback
        // controls are live.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(DetailActivity activity, int id) {
        // Returns the resource id the image's drawable was created from, so icons can be compared
        // by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theListOpensTheReplayWithTheRecordAndItsDetails() {
        FlyRecordStore store = new FlyRecordStore(RuntimeEnvironment.getApplication());
        for (FlyInfoBean info : new FlyInfoBean[]{record("2024-05-01_10-00-00", 1, 2), record("2024-05-02_10-00-00", 1, 2, 3)}) {
            // Both the summary and its detail rows are stored, so the replay can show all rows.
            store.saveRecord(info);
            store.saveRecord(info.getData());
        }
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.list_records);
        assertEquals(2, listView.getAdapter().getCount());
        // The newer record is listed first, with its date and its 150 s shown as 2.50 min.
        assertEquals("2024-05-02_10-00-00 2.50 min ", listView.getAdapter().getItem(0));
        listView.performItemClick(null, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        FlyInfoBean info = (FlyInfoBean) opened.getSerializableExtra("FLY_INFO");
        assertEquals("2024-05-02_10-00-00", info.getLogDate());
        assertEquals(3, info.getData().size());
        // The detail rows come with the record, down to the third row's height of 3.
        assertEquals(3, info.getData().get(2).getH(), 0);
    }

    @Test
    public void playbackStepsOncePerSecondDividedBySpeedThenRewinds() {
        FlyPreferences.getInstance().setUnit(5);
        DetailActivity activity = replay(record("2024-05-01_10-00-00", 1, 2, 3));
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        // Before playback starts, the height shows 0.0 ft and the up icon is off.
        assertEquals("0.0 ft", text(activity, R.id.tv_height));
        assertEquals(R.drawable.ic_up_off, icon(activity, R.id.iv_up));

        activity.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Playback was started at 1x, so the first step comes after 1000 ms and lands on row 1:
        // height 2 m shows as 6.6 ft, and hs 3 as 9.8 ft/s.
        activity.findViewById(R.id.btn_speed_mode).performClick();
        assertEquals(R.drawable.ic_speed_2x, icon(activity, R.id.btn_speed_mode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, bar.getProgress());
        assertEquals("6.6 ft", text(activity, R.id.tv_height));
        assertEquals("9.8 ft/s", text(activity, R.id.tv_speed));
        assertEquals(R.drawable.ic_up_on, icon(activity, R.id.iv_up));
        // At 2x the next step comes 500 ms later, not 499; reaching the end rewinds the bar to 0
        // and puts back the play icon with tag false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(1, bar.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(0, bar.getProgress());
        assertEquals(R.drawable.ic_play, icon(activity, R.id.btn_play));
        assertEquals(false, activity.findViewById(R.id.btn_play).getTag());

        // Speed cycles 2x → 4x → 8x → 1x, one step per tap.
        int[] speeds = {R.drawable.ic_speed_4x, R.drawable.ic_speed_8x, R.drawable.ic_speed_1x};
        for (int speed : speeds) {
            activity.findViewById(R.id.btn_speed_mode).performClick();
            assertEquals(speed, icon(activity, R.id.btn_speed_mode));
        }
        // These buttons hide the top bar and the side panel.
        activity.findViewById(R.id.btn_toggle).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_top).getVisibility());
        activity.findViewById(R.id.btn_side_panel).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_side).getVisibility());
    }

    @Test
    public void aDraggedPositionShowsInTheUsersUnit() {
        FlyPreferences.getInstance().setUnit(15);
        DetailActivity kmh = replay(record("a", 1, 2));
        ((SeekBar) kmh.findViewById(R.id.seek_bar)).setProgress(1);
        // Unit 15 shows speed in km/h, 3 m/s × 3.6 = 10.8, while height stays in metres.
        assertEquals("10.8 km/h", text(kmh, R.id.tv_speed));
        assertEquals("2.0 m", text(kmh, R.id.tv_height));
        FlyPreferences.getInstance().setUnit(10);
        DetailActivity metric = replay(record("b", 1, 2));
        ((SeekBar) metric.findViewById(R.id.seek_bar)).setProgress(1);
        assertEquals("3.0 m/s", text(metric, R.id.tv_speed));
        // Unit 10 shows 3.0 m/s, and the 150 s duration as 2.50 min.
        assertEquals("2.50 min", text(metric, R.id.tv_duration));
    }

    @Test
    public void leavingTheReplayStopsPlaybackAndTheRouteStillToBeDrawn() {
        // Gives the replay's map a phone position to work with.
        StandIns.setPhoneLocation(StandIns.LAT, StandIns.LNG);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("FLY_INFO", record("a", 1, 2, 3));
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity activity = controller.get();
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) ((Custom2MapView) activity.findViewById(R.id.map_view)).getChildAt(0)).getMapAsync(m -> map[0] = m);
        activity.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Destroyed while playing; the next 2 s of looper time must neither move the bar nor add
        // the route to the map.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seek_bar)).getProgress());
        for (Object o : map[0].overlays) {
            assertFalse(o instanceof Polyline);
        }
    }

    @Test
    public void shareHandsTheRecordOnAsJsonThroughTheFileProvider() throws Exception {
        DetailActivity activity = replay(record("2024-05-01_10-00-00", 1, 2));
        activity.findViewById(R.id.btn_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity is a chooser, and the share intent itself sits in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.maginon.maginonairgps.fileprovider", uri.getAuthority());
        // The receiving app gets read permission for the content URI through this flag.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The record is written as JSON to the external cache, named by its log date plus ".txt".
        String json = FileUtils.readFile(new File(activity.getExternalCacheDir(), "2024-05-01_10-00-00.txt"));
        assertTrue(json.contains("\"logDate\":\"2024-05-01_10-00-00\""));
        // The second row's height of 2 must be in the JSON.
        assertTrue(json.contains("\"h\":2.0"));
    }

    @Test
    public void seekPlaneShowsTheDronesLastPositionAndThePhone() throws Exception {
        StandIns.setPhoneLocation(StandIns.LAT, StandIns.LNG);
        // Arguments are longitude then latitude, so the drone sits at LatLng(47.38, 8.55).
        PlanePositionStore.getInstance().saveLocation(8.55, 47.38, 45);
        SeekPlaneActivity activity = Robolectric.buildActivity(SeekPlaneActivity.class).setup().get();
        // 1.6 s of looper time lets the screen's delayed map setup run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        GoogleMap map = StandIns.googleMap((Custom2MapView) activity.findViewById(R.id.map_view));

        // The drone marker is the last overlay added.
        Marker drone = (Marker) map.overlays.get(map.overlays.size() - 1);
        assertEquals(R.drawable.ic_drone_marker, drone.icon.resourceId);
        assertEquals(new LatLng(47.38, 8.55), drone.getPosition());
        assertEquals(new LatLng(47.38, 8.55), map.getCameraPosition().target);
        // Locate-me moves the camera to the phone; locate-drone then moves it away from the phone
        // again.
        activity.findViewById(R.id.locateMyButton).performClick();
        assertEquals(new LatLng(StandIns.LAT, StandIns.LNG), map.getCameraPosition().target);
        activity.findViewById(R.id.locateDroneButton).performClick();
        assertFalse(new LatLng(StandIns.LAT, StandIns.LNG).equals(map.getCameraPosition().target));
    }
}
