/*
 * Runs a short flight through FlightRecorder against a real FlightActivity and reads it back from
 * FlyRecordStore. The recorder samples the screen's public fields (position, height, distance,
 * speed and stick flags) into detail rows. On save it writes one summary record with the duration
 * and maxima, keyed by a log date that also finds those rows. The write is not seen at once, so
 * the test polls the store before reading.
 */
package app.drone.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.drone.DroneApp;
import app.drone.FlightActivity;
import app.drone.core.db.FlyRecordStore;
import app.net.StandIns;

import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DroneApp.class)
public class FlightRecorderTest {

    @Test
    public void aRecordedFlightIsReadBackWithItsSamplesAndMaxima() throws Exception {
        // Dropping the store's static database makes this test's store open against the current
        // application.
        ReflectionHelpers.setStaticField(FlyRecordStore.class, "db", null);
        FlightActivity screen = Robolectric.buildActivity(FlightActivity.class).get();
        FlightRecorder recorder = new FlightRecorder(screen);
        FlyRecordStore store = new FlyRecordStore(screen);
        recorder.save(); // a landing without a take-off stores nothing

        screen.droneLat = 47.37;
        screen.droneLng = 8.54;
        screen.height = 10;
        screen.distance = 20;
        screen.horizontalSpeed = 3;
        screen.flyUp = 1;
        // start samples the values just set, so row 0 carries lat 47.37 and up=1.
        recorder.start();
        screen.height = 30;
        screen.distance = 5;
        screen.horizontalSpeed = 7;
        screen.flyUp = 0;
        screen.turnLeft = 1;
        screen.moveForward = 1;
        // After one second on the main looper clock, save gives a duration of 1 and a second row
        // with the later values. The maxima draw on both rows: altitude 30 and speed 7 from the
        // second, distance 20 from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        recorder.save();
        StandIns.idleUntil(() -> !store.getRecords().isEmpty());

        List<FlyInfoBean> records = store.getRecords();
        assertEquals(1, records.size());
        FlyInfoBean record = records.get(0);
        assertEquals(1, record.getFlightDuration());
        assertEquals(30, record.getMaxAltitude(), 0);
        assertEquals(20, record.getMaxDistance(), 0);
        assertEquals(7, record.getMaxSpeed(), 0);
        List<FlyDetailInfoBean> rows = store.findDetails(record.getLogDate());
        assertEquals(2, rows.size());
        assertEquals(47.37, rows.get(0).getLat(), 0);
        assertEquals(1, rows.get(0).getUp());
        assertEquals(0, rows.get(0).getLefrRotate());
        assertEquals(0, rows.get(1).getUp());
        assertEquals(1, rows.get(1).getLefrRotate());
        assertEquals(1, rows.get(1).getFont());
        assertEquals(30, rows.get(1).getH(), 0);
        assertEquals(0, store.findDetails("another flight").size());
    }
}
