/*
 * Sends the drone its altitude limit, distance limit and return-home altitude. sendLimitSettings
 * reads the saved values from FlyPreferences and sends them once. configure stages new values and
 * starts a SettingSender thread that resends them. apply stops that thread and saves the staged
 * values to FlyPreferences. Both paths set CustomMapView.flyRadiusLimit, capped at 300.
 * SettingSender and sendLimitSettings build the three frame layouts with the same code, so a
 * change to one layout must be made in both places.
 */
package app.drone.util;

import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.view.CustomMapView;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.mode.SJHySettingBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import org.greenrobot.eventbus.EventBus;

import app.drone.DroneApp;

/**
 * Sends flight limits in one of three frame layouts, chosen by DroneApp.protocol and then
 * connectionState.
 */
public class FlightLimitController {
    private static FlightLimitController instance;
    private FlyPreferences settings;
    /**
     * Read once at construction, so a later change of unit is not picked up.
     */
    private final boolean imperial;

    /**
     * The running SettingSender, or null once it has finished; apply checks it to tell whether a
     * send is pending.
     */
    private volatile SettingSender sendThread;

    /**
     * Volatile so the sender thread sees the write from apply at its next loop check.
     */
    private volatile boolean applied;
    private boolean novice;
    private int limitDistance;
    private int limitHeight;
    private int goHomeHeight;
    private int currentDistance;

    /**
     * Sends the staged settings up to 5 times, 2 s apart, and stops early once apply() sets
     * applied or a configure() call has started a new sender with new values.
     */
    private class SettingSender extends Thread {
        @Override
        public void run() {
            // The loop condition is checked before each pass; with 5 passes and 2 s sleeps, a
            // sender lasts about 10 s at most.
            for (int i = 0; i < 5 && !applied && sendThread == this; i++) {
                byte[] data;
                if (DroneApp.protocol == ProtocolEnum.HACK_FLY) {
                    // Frame: 3 header bytes, the setting bytes from convertSJHySetInfo at 3..8,
                    // and at 9 the XOR of bytes 1..8. It takes at most 6 setting bytes or
                    // arraycopy throws.
                    data = new byte[10];
                    data[0] = (byte) 0x68;
                    data[1] = (byte) 0x1A;
                    data[2] = (byte) 0x06;
                    SJHySettingBean sjHySettingBean = new SJHySettingBean();
                    sjHySettingBean.Limhigh = (short) limitHeight;
                    sjHySettingBean.Limdistance = (short) limitDistance;
                    sjHySettingBean.Gohomehigh = (short) goHomeHeight;
                    byte[] bytes = LGDataUtils.convertSJHySetInfo(sjHySettingBean);
                    System.arraycopy(bytes, 0, data, 3, bytes.length);
                    data[9] = (byte) (data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7] ^ data[8]);
                } else if (DroneApp.connectionState == 2) {
                    // Each value goes in as a 2-byte short from UnitConverter at 4..9, with the
                    // unit flag at 10 and at 11 the XOR of bytes 2..10.
                    data = new byte[12];
                    data[0] = 0x5A;
                    data[1] = 0x55;
                    data[2] = 8; // frameLength
                    data[3] = 8; // packetType

                    byte[] altLimit = UnitConverter.shortToBytes((short) limitHeight);
                    data[4] = altLimit[0];
                    data[5] = altLimit[1];

                    byte[] disLimit = UnitConverter.shortToBytes((short) limitDistance);
                    data[6] = disLimit[0];
                    data[7] = disLimit[1];

                    byte[] homeAlt = UnitConverter.shortToBytes((short) goHomeHeight);
                    data[8] = homeAlt[0];
                    data[9] = homeAlt[1];

                    if (imperial) {
                        data[10] = 1;
                    } else {
                        data[10] = 0;
                    }
                    data[11] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7] ^ data[8] ^ data[9] ^ data[10]);
                } else {
                    // Height and return height take one byte each, so values above 255 wrap. The
                    // distance is halved and capped, so 600 gives 300, which exceeds 250 and is
                    // sent as 250, while 400 gives 200. The full distance also goes as a short at
                    // 9..10.
                    data = new byte[12];
                    data[0] = 0x5A;
                    data[1] = 0x55;
                    data[2] = 8; // frameLength
                    data[3] = 6; // packetType
                    data[4] = (byte) limitHeight;
                    if (limitDistance / 2 > 250) {
                        data[5] = (byte) 250;
                    } else {
                        data[5] = (byte) (limitDistance / 2);
                    }

                    data[6] = (byte) goHomeHeight;
                    // novice holds the choice staged by configure(). Novice gives 0x2f and
                    // anything else gives 0x20, as in sendLimitSettings.
                    if (novice) {
                        data[7] = 0x2f;
                    } else {
                        data[7] = 0x20;
                    }

                    if (imperial) {
                        data[8] = 1;
                    } else {
                        data[8] = 0;
                    }
                    byte[] disLimit = UnitConverter.shortToBytes((short) limitDistance);
                    data[9] = disLimit[0];
                    data[10] = disLimit[1];
                    data[11] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7] ^ data[8] ^ data[9] ^ data[10]);
                }
                DroneApp.getInstance().sendData(data);

                try {
                    // An interrupt is logged and the loop carries on.
                    sleep(2000);
                } catch (InterruptedException e) {
                    LogUtils.error(e);
                }
            }
            // Clearing this makes apply() ignore a late ack. A sender that configure() replaced
            // leaves the field to the new one.
            synchronized (FlightLimitController.this) {
                if (sendThread == this) {
                    sendThread = null;
                }
            }
        }
    }

    public static FlightLimitController getInstance() {
        if (instance == null) {
            instance = new FlightLimitController();
        }
        return instance;
    }

    public FlightLimitController() {
        this.imperial = AppUtils.isImperial();
        this.settings = FlyPreferences.getInstance();
    }

    /**
     * Sends one frame built from the saved preferences, with no resend and no change to applied or
     * sendThread.
     */
    public void sendLimitSettings() {
        boolean novice = settings.isNovice();
        final int limitDistance = settings.getDistance();
        final int limitHeight = settings.getFlyAltitude();
        final int goHomeHeight = settings.getReturnAltitude();

        currentDistance = limitDistance;
        // The map radius is capped at 300 whatever the saved distance, so 500 becomes 300.
        CustomMapView.flyRadiusLimit = Math.min(limitDistance, 300);

        byte[] data;
        if (DroneApp.protocol == ProtocolEnum.HACK_FLY) {
            data = new byte[10];
            data[0] = (byte) 0x68;
            data[1] = (byte) 0x1A;
            data[2] = (byte) 0x06;
            SJHySettingBean sjHySettingBean = new SJHySettingBean();
            sjHySettingBean.Limhigh = (short) limitHeight;
            sjHySettingBean.Limdistance = (short) limitDistance;
            sjHySettingBean.Gohomehigh = (short) goHomeHeight;
            byte[] bytes = LGDataUtils.convertSJHySetInfo(sjHySettingBean);
            System.arraycopy(bytes, 0, data, 3, bytes.length);
            // data[9] is still zero at this point, so the result equals the XOR of bytes 1..8, the
            // same as in SettingSender.
            data[9] = (byte) (data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7] ^ data[8] ^ data[9]);
        } else if (DroneApp.connectionState == 2) {
            data = new byte[12];
            data[0] = 0x5A;
            data[1] = 0x55;
            data[2] = 8; // frameLength
            data[3] = 8; // packetType

            byte[] altLimit = UnitConverter.shortToBytes((short) limitHeight);
            data[4] = altLimit[0];
            data[5] = altLimit[1];

            byte[] disLimit = UnitConverter.shortToBytes((short) limitDistance);
            data[6] = disLimit[0];
            data[7] = disLimit[1];

            byte[] homeAlt = UnitConverter.shortToBytes((short) goHomeHeight);
            data[8] = homeAlt[0];
            data[9] = homeAlt[1];

            if (imperial) {
                data[10] = 1;
            } else {
                data[10] = 0;
            }
            data[11] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7] ^ data[8] ^ data[9] ^ data[10]);
        } else {
            data = new byte[12];
            data[0] = 0x5A;
            data[1] = 0x55;
            data[2] = 8; // frameLength
            data[3] = 6; // packetType
            data[4] = (byte) limitHeight;
            if (limitDistance / 2 > 250) {
                data[5] = (byte) 250;
            } else {
                data[5] = (byte) (limitDistance / 2);
            }

            data[6] = (byte) goHomeHeight;
            // The novice setting is used only in this frame layout.
            if (novice) {
                data[7] = 0x2f;
            } else {
                data[7] = 0x20;
            }

            if (imperial) {
                data[8] = 1;
            } else {
                data[8] = 0;
            }
            byte[] disLimit = UnitConverter.shortToBytes((short) limitDistance);
            data[9] = disLimit[0];
            data[10] = disLimit[1];
            data[11] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7] ^ data[8] ^ data[9] ^ data[10]);
        }
        DroneApp.getInstance().sendData(data);

    }

    /**
     * Stages the values and starts a new resend thread, so the new values get their own sends. A
     * thread that is already running stops at its next pass.
     */
    public synchronized void configure(boolean novice, int distanceLimit, int altitudeLimit, int returnAltitude) {
        // applied is reset first so that an earlier apply does not stop the new sender's loop.
        this.applied = false;
        this.novice = novice;
        this.limitDistance = distanceLimit;
        this.limitHeight = altitudeLimit;
        this.goHomeHeight = returnAltitude;
        // Once sendThread is reassigned, any older sender fails its sendThread == this check and
        // exits at its next pass.
        sendThread = new SettingSender();
        sendThread.start();
    }

    public void apply() {
        // With no sender running, a late apply does nothing, so nothing is saved.
        if (sendThread == null) {
            return;
        }
        // Stops the sender at its next loop check, then saves the staged values to FlyPreferences
        // and posts event 103.
        this.applied = true;
        currentDistance = limitDistance;
        settings.setNovice(novice);
        settings.setDistance(limitDistance);
        settings.setFlyAltitude(limitHeight);
        settings.setReturnAltitude(goHomeHeight);
        CustomMapView.flyRadiusLimit = Math.min(limitDistance, 300);
        EventBus.getDefault().post(new EventMessage(103));
    }
}
