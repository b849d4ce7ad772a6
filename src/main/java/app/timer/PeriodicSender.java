/*
 * Singleton that sends one shared five-byte packet through AppContext.sendData every 1000 ms on a
 * Timer thread, starting at once. setHeaderValue may refill the packet while the timer runs.
 */
package app.timer;

import com.valdelix.baselibrary.utils.ByteUtils;

import com.core.app.base.AppContext;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 每秒发送一次数据包
 * <p>
 * packet[0] 固定为 0x09，packet[1~4] 为 setHeaderValue 传入的值
 */
public class PeriodicSender {
    private static PeriodicSender instance;
    private Timer timer;
    private static byte[] packet = new byte[5];

    private PeriodicSender() {
    }

    public static PeriodicSender getInstance() {
        if (instance == null) {
            instance = new PeriodicSender();
        }
        return instance;
    }

    public void setHeaderValue(int value) {
        packet[0] = (byte) 0x09;
        // Writes into the shared array, so the next tick already sends the new value.
        System.arraycopy(ByteUtils.intToBytes(value), 0, packet, 1, 4);
    }

    public void startTimer() {
        // Cancelling first keeps a single timer running when startTimer is called again.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                //执行发送
                AppContext.getInstance().sendData(packet);
            }
        };
        timer.schedule(task, 0, 1000);
    }
}
