/*
 * Sends status-request commands to the drone through DroneApp.sendBytes, either once or every 5 s
 * on a background Timer. startPolling and stopPolling share the static timer field, and
 * stopPolling cancels and clears it.
 */
package app.drone.util;

import com.valdelix.baselibrary.utils.LogUtils;

import app.drone.DroneApp;

import java.util.Timer;
import java.util.TimerTask;

public class StatusPoller {

    private static Timer timer;

    /**
     * 请求状态
     */
    public static void requestStatus() {
        DroneApp.getInstance().sendBytes(new byte[]{});
    }

    public static void logAndRequestStatus() {
        LogUtils.log("--获取状态和容量--");
        byte[] cmd = new byte[]{};
        DroneApp.getInstance().sendBytes(cmd);
    }

    public static void startPolling() {
        // Each call makes a new Timer and overwrites the field, so stopPolling can only cancel the
        // timer from the latest call.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                logAndRequestStatus();
            }
        }, 5000, 5000);
    }

    public static void stopPolling() {
        // The null check lets stopPolling run before any start, or twice in a row.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }
}
