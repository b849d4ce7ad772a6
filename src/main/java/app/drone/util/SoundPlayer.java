/*
 * Plays short raw sound resources through one shared, lazily built SoundPool limited to three
 * streams. playSound loads the resource, plays it once loading completes, then drops further
 * playSound calls for 1.5 s. playSoundFromContext loads and plays without that throttle. A static
 * enabled flag, set through setEnabled, silences both.
 */
package app.drone.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.valdelix.baselibrary.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SoundPlayer {

    private static boolean enabled = true;
    private static boolean playing;
    private static SoundPool soundPool;
    private static int soundId;

    public static SoundPool getSoundPool() {
        if (soundPool == null) {
            // API 21 and later use SoundPool.Builder; older devices use the constructor with the
            // system stream.
            if (Build.VERSION.SDK_INT >= 21) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(3);
                soundPool = builder.build();
            } else {
                soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 1);
            }
        }
        return soundPool;
    }

    public static void playSound(int resId) {
        // Calls made while playing is true are dropped, not queued. Example: a request at t=0
        // plays, one at t=1.0 s is dropped, and one at t=1.6 s plays.
        if (enabled && !playing) {
            playing = true;
            final SoundPool pool = getSoundPool();
            pool.stop(soundId);
            final int id = pool.load(AppUtils.getContext(), resId, 1);
            soundId = id;
            // A sample cannot play until it has loaded, so playback starts in the listener at full
            // volume on both channels, with no loop and normal rate.
            pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(id, 1, 1, 0, 0, 1);
                }
            });
            // Clears the playing flag after 1500 ms on a new Timer.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    playing = false;
                }
            }, 1500);
        }
    }

    /**
     * Unlike playSound, this ignores the playing flag and leaves soundId unchanged.
     */
    public static void playSoundFromContext(Context context, int resId) {
        if (enabled) {
            final SoundPool pool = getSoundPool();
            final int id = pool.load(context, resId, 1);
            pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(id, 1, 1, 0, 0, 1);
                }
            });
        }
    }

    public static void setEnabled(boolean enabled) {
        SoundPlayer.enabled = enabled;
    }

}
