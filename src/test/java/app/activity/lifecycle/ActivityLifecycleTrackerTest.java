/*
 * Checks that ActivityLifecycleTracker queues message 1700001 on its handler only when the last
 * started activity stops, drops it when an activity starts again, and removes destroyed activities
 * from its list. The main looper is never idled here, so a queued message stays visible to
 * hasMessages.
 */
package app.activity.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.drone.DroneApp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DroneApp.class)
public class ActivityLifecycleTrackerTest {

    @Test
    public void exitIsQueuedOnlyWhenTheLastActivityStops() {
        Handler handler = new Handler(Looper.getMainLooper());
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(handler);
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        tracker.onActivityCreated(first, null);
        tracker.onActivityCreated(second, null);
        tracker.onActivityStarted(first);
        tracker.onActivityStarted(second);

        tracker.onActivityStopped(first);
        // One of the two activities is still started, so nothing is queued yet.
        assertFalse(handler.hasMessages(1700001));
        tracker.onActivityStopped(second);
        assertTrue(handler.hasMessages(1700001));
        // Coming back before the delay cancels the exit.
        tracker.onActivityStarted(first);
        assertFalse(handler.hasMessages(1700001));

        tracker.onActivityDestroyed(second);
        // Two activities were created and one destroyed, leaving 1.
        assertEquals(1, tracker.getActivities().size());
    }
}
