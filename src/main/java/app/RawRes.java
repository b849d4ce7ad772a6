/*
 * Static aliases for raw sound resource ids from the app's R class.
 */
package app;

import com.maginon.maginonairgps.R;

public final class RawRes {
    public static final int COUNTDOWN = R.raw.countdown;
    public static final int SHUTTER = R.raw.shutter;
    public static final int SHUTTER_DONE = R.raw.shutter_done;
}
