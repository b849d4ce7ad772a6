/*
 * Records one flight at a time by polling FlightActivity's public telemetry fields, then stores
 * the result. start() resets the row list and the log date and arms a main-thread Runnable that
 * reposts itself, adding one FlyDetailInfoBean per tick. save() stops the loop and folds the rows
 * into a FlyInfoBean holding the duration and the maxima. A new thread then reverse-geocodes the
 * first positioned row and writes the summary and the rows to FlyRecordStore. The recording flag
 * makes save() do nothing unless start() ran first.
 */
package app.drone.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.drone.FlightActivity;
import app.drone.core.db.FlyRecordStore;

import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Records the flights of the flight screen. From take-off ({@link #start}) it samples the screen's
 * telemetry once a second (the pace DetailActivity replays at 1x); on landing ({@link #save}) it
 * stores the flight and its samples through FlyRecordStore. The samples share the flight's log date
 * as their detail_id. Call it on the main thread; the store is written on a worker thread.
 */
public class FlightRecorder {

    /**
     * Sampling period in milliseconds; since start() also samples at once, a 90 s flight yields
     * about 91 rows.
     */
    private static final long SAMPLE_INTERVAL = 1000;

    private final FlightActivity activity;
    private final FlyRecordStore store;
    /**
     * Bound to the main looper, so sample() always runs on the main thread whatever thread posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by start() rather than cleared, so the list handed to the save thread is never
     * appended to again.
     */
    private List<FlyDetailInfoBean> details = new ArrayList<>();
    private String logDate;
    private long startTime;
    private boolean recording;

    /**
     * Samples, then reposts itself; only removeCallbacks(sampler) ends the loop.
     */
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            sample();
            handler.postDelayed(this, SAMPLE_INTERVAL);
        }
    };

    public FlightRecorder(FlightActivity activity) {
        this.activity = activity;
        store = new FlyRecordStore(activity);
    }

    public void start() {
        // Drops a loop left from an earlier start(), so two loops never sample at once.
        handler.removeCallbacks(sampler);
        details = new ArrayList<>();
        // elapsedRealtime is monotonic, so the duration is unaffected by wall-clock changes during
        // the flight.
        startTime = SystemClock.elapsedRealtime();
        // Second resolution: two flights started in the same second share one log date and
        // detail_id.
        logDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        recording = true;
        // The first sample is taken synchronously, so even a flight saved at once has one row.
        sampler.run();
    }

    public void save() {
        if (!recording) {
            return;
        }
        // Stops sampling before the rows are read, so the list is final when the worker thread
        // gets it.
        release();
        final FlyInfoBean info = new FlyInfoBean();
        info.setLogDate(logDate);
        // Whole seconds, truncated: 2999 ms of flight gives 2.
        info.setFlightDuration((int) ((SystemClock.elapsedRealtime() - startTime) / 1000));
        // Running maxima over the rows: distance from D, horizontal speed from Hs, altitude from
        // H.
        for (FlyDetailInfoBean row : details) {
            info.setMaxDistance(Math.max(info.getMaxDistance(), row.getD()));
            info.setMaxSpeed(Math.max(info.getMaxSpeed(), row.getHs()));
            info.setMaxAltitude(Math.max(info.getMaxAltitude(), row.getH()));
        }
        final List<FlyDetailInfoBean> rows = details;
        final Context context = activity.getApplicationContext();
        // Geocoding blocks on I/O, so it and both writes run off the main thread; the summary is
        // saved before its rows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                info.setAddress(findAddress(context, rows));
                store.saveRecord(info);
                store.saveRecord(rows);
            }
        }).start();
    }

    /**
     * Stops sampling without saving. Because recording becomes false, a later save() does nothing,
     * and the gathered rows are dropped at the next start().
     */
    public void release() {
        recording = false;
        handler.removeCallbacks(sampler);
    }

    /**
     * Copies the activity's current telemetry and stick flags into one row keyed by logDate; the
     * values are whatever the screen last set.
     */
    private void sample() {
        FlyDetailInfoBean row = new FlyDetailInfoBean();
        row.setDetail_id(logDate);
        row.setLat(activity.droneLat);
        row.setLon(activity.droneLng);
        row.setH(activity.height);
        row.setD(activity.distance);
        row.setHs(activity.horizontalSpeed);
        row.setVs(activity.verticalSpeed);
        row.setAngle(activity.droneHeading);
        row.setUp(activity.flyUp);
        row.setDown(activity.flyDown);
        row.setLefrRotate(activity.turnLeft);
        row.setRightRotate(activity.turnRight);
        row.setFont(activity.moveForward);
        row.setBack(activity.moveBack);
        row.setLeft(activity.moveLeft);
        row.setRight(activity.moveRight);
        details.add(row);
    }

    /** The address of the first sample with a position, or null when none is known. */
    private static String findAddress(Context context, List<FlyDetailInfoBean> rows) {
        // A coordinate of exactly 0 counts as no position. Only the first row with both
        // coordinates set is tried, and a failed or empty lookup returns null without trying later
        // rows.
        for (FlyDetailInfoBean row : rows) {
            if (row.getLat() != 0 && row.getLon() != 0) {
                try {
                    // maxResults 1: only the best match's first address line is used.
                    List<Address> found = new Geocoder(context).getFromLocation(row.getLat(), row.getLon(), 1);
                    if (found != null && !found.isEmpty()) {
                        return found.get(0).getAddressLine(0);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    LogUtils.log("no address for the flight", e.getMessage());
                }
                return null;
            }
        }
        return null;
    }
}
