/*
 * Constants holding raw sound resource ids from the app's R class, one per alert number in the
 * name.
 */
package app.drone;

import com.maginon.maginonairgps.R;

/**
 * The raw sounds AlertFilter plays for the drone alert codes.
 */
public final class AlertSounds {
    public static final int SOUND_03 = R.raw.alert_03;
    public static final int SOUND_08 = R.raw.alert_08;
    public static final int SOUND_10 = R.raw.alert_10;
    public static final int SOUND_11 = R.raw.alert_11;
    public static final int SOUND_25 = R.raw.alert_25;
    public static final int SOUND_27 = R.raw.alert_27;
    public static final int SOUND_29 = R.raw.alert_29;
    public static final int SOUND_30 = R.raw.alert_30;
    public static final int SOUND_34 = R.raw.alert_34;
    public static final int SOUND_35 = R.raw.alert_35;
    /**
     * R assigns these values at build time, so they can change between builds and are not fit to
     * be stored.
     */
    public static final int SOUND_36 = R.raw.alert_36;
}
