/*
 * Both animations are static helpers. The fade keeps one shared animator, so starting a fade on
 * any view cancels the fade still running. The rotation is returned to the caller, which starts it
 * on the disc and clears it to stop.
 */
package com.valdelix.videoeditor.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The editor's playback animations: the play/pause icon fading out once playback starts, and the
 * music disc turning while the song plays.
 */
public final class PlaybackAnimator {

    /**
     * Only one fade exists at a time across all views; stopFadeOut drops it so the view is no
     * longer referenced.
     */
    private static ObjectAnimator fadeOut;

    private PlaybackAnimator() {
    }

    /** Shows the icon, then fades it out after a short pause. Replaces a fade still running. */
    public static void startFadeOut(View view) {
        stopFadeOut();
        view.setAlpha(1.0f);
        fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0f);
        // The icon stays fully visible for 1 s, then fades over 0.8 s, so it is gone 1.8 s after
        // the call.
        fadeOut.setStartDelay(1000);
        fadeOut.setDuration(800);
        fadeOut.start();
    }

    /** Stops the fade where it is; the caller sets the alpha it wants. */
    public static void stopFadeOut() {
        if (fadeOut != null) {
            fadeOut.cancel();
            fadeOut = null;
        }
    }

    /** One turn every 4 s about the view's centre, repeated until cleared. */
    public static Animation createRotateAnimation() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(4000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }
}
