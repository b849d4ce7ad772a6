/*
 * Gives string resource ids short names in two styles, upper-case and camel-case, each holding the
 * generated R.string id; a constant's name does not always match its resource's name.
 */
package app.res;

import com.maginon.maginonairgps.R;

public final class StringRes {
    public static final int FOLLOW_LOST = R.string.follow_lost;
    /**
     * The formatting set: a progress text, a dialog title, and separate failure and success
     * messages.
     */
    public static final int FORMATTING = R.string.formatting;
    public static final int FORMAT_DIALOG_TITLE = R.string.format_dialog_title;
    public static final int FORMAT_FAILED = R.string.format_failed;
    public static final int FORMAT_OK = R.string.format_ok;
    /**
     * Takeoff, land, reboot and upload each have a button, message and title id, kept side by
     * side.
     */
    public static final int LAND_BUTTON = R.string.land_button;
    public static final int LAND_MESSAGE = R.string.land_message;
    public static final int LAND_TITLE = R.string.land_title;
    /**
     * Points to device_not_connected, so search by the resource name, not the constant, when
     * renaming.
     */
    public static final int NOT_CONNECTED = R.string.device_not_connected;
    public static final int NO_WAYPOINTS = R.string.no_waypoints;
    public static final int PROGRESS_FORMAT = R.string.progress_format;
    public static final int PROGRESS_TEXT = R.string.progress_text;
    public static final int REBOOT_BUTTON = R.string.reboot_button;
    public static final int REBOOT_MESSAGE = R.string.reboot_message;
    public static final int REBOOT_TITLE = R.string.reboot_title;
    public static final int STORAGE_ERROR = R.string.storage_error;
    public static final int STORAGE_MISSING = R.string.storage_missing;
    public static final int STORAGE_NOT_READY = R.string.storage_not_ready;
    public static final int TAKEOFF_BUTTON = R.string.takeoff_button;
    public static final int TAKEOFF_MESSAGE = R.string.takeoff_message;
    public static final int TAKEOFF_TITLE = R.string.takeoff_title;
    public static final int UPLOAD_BUTTON = R.string.upload_button;
    public static final int UPLOAD_MESSAGE = R.string.upload_message;
    public static final int UPLOAD_TITLE = R.string.upload_title;
    public static final int WAIT_MESSAGE = R.string.wait_message;
    /**
     * These camel-case and lower-case constants mostly follow their resource names.
     */
    public static final int cancel = R.string.cancel;
    public static final int confirm = R.string.confirm;
    public static final int distanceLimitExceeded = R.string.distance_limit_exceeded;
    public static final int distanceSummaryFormat = R.string.distance_summary_format;
    public static final int flyAltitudeSummaryFormat = R.string.fly_altitude_summary_format;
    public static final int noviceOffMessage = R.string.novice_off_message;
    public static final int readingLabel = R.string.reading_label;
    public static final int returnAltitudeSummaryFormat = R.string.return_altitude_summary_format;
    public static final int routePointLimitReached = R.string.route_point_limit_reached;
    public static final int sendingMessage = R.string.sending_message;
    public static final int share_record_prompt = R.string.share_record_prompt;
    public static final int statusLabel = R.string.status_label;
    public static final int statusReceivedLabel = R.string.status_received_label;
    public static final int toggleLabel = R.string.toggle_label;
}
