/*
 * Rate-limits and rewrites drone alert messages by their two-character prefix, and may play a
 * matching sound. filterMessage tests the prefixes in a fixed order and acts only on the first
 * match. For most throttled codes, a volatile ready flag is cleared when the code first passes. A
 * one-shot Timer sets the flag back after a delay set for that code, and calls in between get an
 * empty string back. Code 29 instead uses a latch that only a message starting with 25 or 26
 * clears. Messages matching no prefix pass through unchanged.
 */
package app.drone.util;

import app.drone.AlertSounds;
import com.valdelix.baselibrary.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AlertFilter {

    /**
     * Gates every SoundPlayer call in filterMessage; the returned text is the same whether it is
     * on or off.
     */
    private boolean soundEnabled = true;
    /**
     * 29 只提示一次，收到 25 或 26 后可再次提示
     */
    private boolean code29Latched = false;
    /**
     * Read once by the instance initializer at construction, so a later locale change is not seen
     * by an existing instance.
     */
    private final boolean chineseLocale;
    /**
     * These flags are volatile because Timer threads set them back to true while filterMessage
     * reads them on the caller's thread.
     */
    private volatile boolean lowBatteryReady = true;
    private volatile boolean compassReady = true;
    private volatile boolean code03Ready = true;
    private volatile boolean code22Ready = true;
    private volatile boolean code12Ready = true;
    private volatile boolean code31Ready = true;
    private volatile boolean code36Ready = true;
    private volatile boolean code39Ready = true;
    private volatile boolean code05Ready = true;
    private volatile boolean code30Ready = true;

    {
        chineseLocale = AppUtils.isChineseLocale();
    }

    /**
     * The message must be non-null, since startsWith is called on it directly. Example for 08:
     * accepted at t=0, returns an empty string at t=10 s, and is accepted again after 60 s (30 s
     * on a controller model).
     */
    public String filterMessage(String message) {
        if (message.startsWith("29")) {
            // Once latched, every later 29 returns an empty string with no sound until a 25 or 26
            // message resets the latch.
            if (code29Latched) {
                return "";
            }

            code29Latched = true;
            if (chineseLocale) {
                message = "";
            } else {
                message = "";
            }
            if (soundEnabled) {
                SoundPlayer.playSound(AlertSounds.SOUND_29);
            }
            return message;
        }


        if (message.startsWith("08")) {
            if (!lowBatteryReady) {
                return "";
            }
            lowBatteryReady = false;
            if (soundEnabled) {
                SoundPlayer.playSound(AlertSounds.SOUND_08);
            }
            // Only the Chinese locale replaces the text; other locales keep the incoming message.
            if (chineseLocale) {
                message = "08无人机电压低";
            }
            // A new Timer is made for each accepted alert; the task cancels its own timer after
            // resetting the flag, so the timer's thread ends.
            final Timer timer = new Timer();
            // The suppression window depends on the model: 30 s on a controller model, 60 s
            // otherwise.
            long delay = ModelChecker.isControllerModel() ? 30000 : 60000;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    lowBatteryReady = true;
                    timer.cancel();
                }
            }, delay);
            return message;
        }

        if (message.startsWith("00")) {
            if (!compassReady) {
                return "";
            }
            compassReady = false;
            if (chineseLocale) {
                message = "00指南针受到干扰,移动无人机或者校准指南针";
            } else {
                message = "00compass interfered, move drone or calibrate compass";
            }
            // Code 00 is held back for 7 s and never plays a sound.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    compassReady = true;
                    timer.cancel();
                }
            }, 7000);
            return message;
        }

        if (message.startsWith("03")) {
            if (!code03Ready) {
                return "";
            }
            code03Ready = false;
            if (soundEnabled) {
                SoundPlayer.playSound(AlertSounds.SOUND_03);
            }
            // Code 03 keeps its original text and is held back for 13 s.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    code03Ready = true;
                    timer.cancel();
                }
            }, 13000);
            return message;
        }

        if (message.startsWith("22")) {
            if (!code22Ready) {
                return "";
            }
            code22Ready = false;

            // Code 22 is only throttled, for 18 s, with no sound and no rewrite.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    code22Ready = true;
                    timer.cancel();
                }
            }, 18000);
            return message;
        }

        if (message.startsWith("12")) {
            if (!code12Ready) {
                return "";
            }
            code12Ready = false;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    code12Ready = true;
                    timer.cancel();
                }
            }, 20000);
            return message;
        }

        if (message.startsWith("31")) {
            if (!code31Ready) {
                return "";
            }
            code31Ready = false;
            // On a controller model outside the Chinese locale, a 31 alert comes back as text
            // starting with 33, so the caller sees a different prefix than it sent.
            if (!chineseLocale && ModelChecker.isControllerModel() ) {
                message = "33Controller not connected to drone or connection been interrupted";
            }
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    code31Ready = true;
                    timer.cancel();
                }
            }, 20000);
            return message;
        }
        if (message.startsWith("36")) {
            if (!code36Ready) {
                return "";
            }
            code36Ready = false;
            if (soundEnabled) {
                SoundPlayer.playSound(AlertSounds.SOUND_36);
            }
            // Code 36 plays its sound and is held back for 20 s, like codes 12 and 31.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    code36Ready = true;
                    timer.cancel();
                }
            }, 20000);
            return message;
        }

        if (message.startsWith("39")) {
            if (!code39Ready) {
                return "";
            }
            code39Ready = false;
            // Codes 39 and 05 share the same 10 s window length but keep separate flags.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    code39Ready = true;
                    timer.cancel();
                }
            }, 10000);
            return message;
        }

        if (message.startsWith("05")) {
            if (!code05Ready) {
                return "";
            }
            code05Ready = false;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    code05Ready = true;
                    timer.cancel();
                }
            }, 10000);
            return message;
        }

        if (message.startsWith("25")) {
            // Code 25 is never throttled; it plays its sound on every call and clears the 29
            // latch, so the next 29 is shown again.
            code29Latched = false;
            if (chineseLocale) {
                message = "";
            }
            if (soundEnabled) {
                SoundPlayer.playSound(AlertSounds.SOUND_25);
            }
            return message;
        }

        if (message.startsWith("30")) {
            if (!code30Ready) {
                return "";
            }
            // Code 30 returns a fixed replacement text and plays its sound, then is held back for
            // 10 s.
            code30Ready = false;
            if (chineseLocale) {
                message = "";
            } else {
                message = "30Return home";
            }
            if (soundEnabled) {
                SoundPlayer.playSound(AlertSounds.SOUND_30);
            }
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    code30Ready = true;
                    timer.cancel();
                }
            }, 10000);
            return message;
        }

        // 33为遥控器电量低
        if (message.startsWith("33")) {
            // Code 33 is never throttled; the English rewrite applies only on a controller model.
            if (!chineseLocale && ModelChecker.isControllerModel() ) {
                message = "33Controller low battery";
            }
            return message;
        }

        if (message.startsWith("26")) {
            // Code 26 clears the 29 latch but otherwise returns the message untouched and silent.
            code29Latched = false;
            return message;
        }
        if (message.startsWith("27")) {
            // Codes 27, 34, 10, 11 and 35 play a sound on every call, though SoundPlayer still
            // drops a request made within 1.5 s of the last one it played.
            if (soundEnabled) {
                SoundPlayer.playSound(AlertSounds.SOUND_27);
            }
            return message;
        }
        if (message.startsWith("34")) {
            if (soundEnabled) {
                SoundPlayer.playSound(AlertSounds.SOUND_34);
            }
            return message;
        }

        if (message.startsWith("10")) {
            if (soundEnabled) {
                SoundPlayer.playSound(AlertSounds.SOUND_10);
            }
            return message;
        }

        if (message.startsWith("11")) {
            if (soundEnabled) {
                SoundPlayer.playSound(AlertSounds.SOUND_11);
            }
            return message;
        }

        if (message.startsWith("35")) {
            if (soundEnabled) {
                SoundPlayer.playSound(AlertSounds.SOUND_35);
            }
            return message;
        }
        // Any other prefix, including a message shorter than two characters, is returned as given.
        return message;
    }

    /**
     * Affects only later calls; timers already scheduled still reset their flags.
     */
    public void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
    }

}
