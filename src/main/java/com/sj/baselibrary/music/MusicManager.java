/*
 * Keeps one shared MediaPlayer for the whole process in static fields. init must run before toggle
 * so the player has a context. stop releases the player and forgets the current piece, both when
 * playback is switched and when a piece ends.
 */
package com.sj.baselibrary.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Holds the application context for the app's sound and music playback, and plays one piece of
 * the phone's music at a time.
 */
public class MusicManager {

    private static Context context;
    private static MediaPlayer player;
    private static Uri current;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Plays uri from its start in place of what plays now; the piece already playing stops instead. */
    public static void toggle(Uri uri) {
        // uri must not be null, since equals is called on it. The check runs before stop(), which
        // clears current: tapping the playing piece gives same = true, stops it and plays nothing.
        boolean same = uri.equals(current);
        stop();
        if (same) {
            return;
        }
        player = MediaPlayer.create(context, uri);
        if (player != null) {
            current = uri;
            // On completion stop() clears current, so the next toggle of the same piece plays it
            // again instead of only stopping.
            player.setOnCompletionListener(mp -> stop());
            player.start();
        }
    }

    public static void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        current = null;
    }
}
