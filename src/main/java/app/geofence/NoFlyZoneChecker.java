package app.geofence;

import android.location.Location;

import app.drone.util.FlyPreferences;
import app.drone.util.GeoMath;

import com.sj.baselibrary.model.EventMessage;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 定位回调中判断是否发送禁飞区事件
 */
public class NoFlyZoneChecker {
    /**
     * Set to false once a serial number is stored and set back to true only by the five-minute
     * timer, so a check runs at most once per five minutes.
     */
    private static boolean canCheck = true;

    public static void check(Location location) {
        if (canCheck) {
            if (ByteUtils.isEmpty(FlyPreferences.getInstance().getDroneSerialNumber())) {//没有序列号不检测
                FileLogger.log("没有序列号--跳过--");
                LogUtils.log("没有序列号--跳过--");
                return;
            }
            canCheck = false;
            LogUtils.logValue("当前定位精度", location.getAccuracy());

            long millis = System.currentTimeMillis();
            double[] lastLonLat = NoFlyZoneCache.getInstance().getPhoneLocation();

            // With no cached map data, EventMessage(500) is raised whatever the location.
            if (NoFlyZoneCache.getInstance().isMapDataEmpty()) {
                EventBus.getDefault().post(new EventMessage(500));
            } else {
                // Longitude comes before latitude here, the same order getPhoneLocation returns.
                double distance = GeoMath.distance(lastLonLat[0], lastLonLat[1], location.getLongitude(), location.getLatitude());
                long lastUpdateTime = NoFlyZoneCache.getInstance().getLastUpdateTime();//上次禁飞数据更新的时间
                // Raised when the phone is more than 2000 m from where the data was fetched (the
                // data covers 2000 m around it), or the data is older than 604,800,000 ms
                // (7 × 24 × 3600 × 1000).
                if (distance > 2000 || millis - lastUpdateTime > 604_800_000/*7天*/) {
                    EventBus.getDefault().post(new EventMessage(500));
                }
            }

            // 5 分钟后允许再次检查
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    canCheck = true;
                }
            }, 300000);
        }
    }
}
