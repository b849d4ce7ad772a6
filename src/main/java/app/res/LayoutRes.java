/*
 * Gives layout resource ids short names for other code; each constant simply holds the generated
 * R.layout id, so renaming a layout file needs a change here.
 */
package app.res;

import com.maginon.maginonairgps.R;

public final class LayoutRes {
    public static final int SOURCE_ITEM = R.layout.item_source;
    public static final int activity_detail = R.layout.activity_detail;
    public static final int airspaceZoneFragment = R.layout.fragment_airspace_zone;
    public static final int controlPanelFragment = R.layout.fragment_control_panel;
    public static final int customMapView = R.layout.view_custom_map;
    public static final int limitSettingsFragment = R.layout.fragment_limit_settings;
    public static final int view_drone_angle = R.layout.view_drone_angle;
}
