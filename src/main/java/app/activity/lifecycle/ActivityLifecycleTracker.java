/*
 * Keeps a list of created activities and a count of started ones. When the count falls to zero it
 * logs, flushes the log and posts message 1700001 to the handler after
 * ConfigureInfo.exitAppDelayed. Any later start cancels that pending message.
 */
package app.activity.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来记录是否退到后台
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private Handler handler;
    private List<Activity> activities;
    /**
     * Counts activities that are started but not yet stopped. For example, A starts (1), B starts
     * (2), A stops (1), B stops (0), and only that last stop schedules the message.
     */
    private int startedCount = 0;

    public ActivityLifecycleTracker(Handler handler) {
        this.handler = handler;
        activities = new ArrayList<>();
    }

    /**
     * Returns the live list itself, so callers see later additions and removals.
     */
    public List<Activity> getActivities() {
        return activities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        FileLogger.log("activityStarted:" + activity.getClass().getName());
        startedCount++;
        if (handler != null) {
            // Removes a message still pending from onActivityStopped, so coming back within the
            // delay stops its delivery.
            handler.removeMessages(1700001);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        FileLogger.log("activityStopped:" + activity.getClass().getName());
        startedCount--;
        if (startedCount == 0) {
            // 所有界面都已停止：延时发送退出消息，回到前台时在 onActivityStarted 中移除
            FileLogger.log("----Backstage----");
            FileLogger.flushLog();
            if(handler != null){
                handler.sendEmptyMessageDelayed(1700001, ConfigureInfo.exitAppDelayed);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
