/*
 * Maps the editor's text names onto the app's string resources.
 */
package com.valdelix.videoeditor;

import com.maginon.maginonairgps.R;

/**
 * The editor's texts.
 */
public final class Strings {

    public static final int exit_tip = R.string.exit_tip;
    public static final int confirm = R.string.confirm;
    public static final int cancel = R.string.cancel;
    public static final int video_too_long = R.string.video_too_long;
    public static final int help_tip = R.string.help_tip;
    public static final int save_success = R.string.save_success;
    public static final int save_failed = R.string.save_failed;
    /**
     * SelectActivity toasts select_none when Next is tapped with no video picked.
     */
    public static final int select_none = R.string.select_none;

    private Strings() {
    }
}
