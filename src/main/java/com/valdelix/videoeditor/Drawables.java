/*
 * Maps the editor's icon names onto the app's drawable ids; the volume names point at the
 * audio_on/audio_off drawables.
 */
package com.valdelix.videoeditor;

import com.maginon.maginonairgps.R;

/**
 * The editor's icons.
 */
public final class Drawables {

    public static final int ic_play = R.drawable.ic_play;
    public static final int ic_pause = R.drawable.ic_pause;
    public static final int ic_volume_on = R.drawable.ic_audio_on;
    public static final int ic_volume_off = R.drawable.ic_audio_off;

    private Drawables() {
    }
}
