/*
 * A static lookup from FilterType to a pair of resource ids, icon first and label second, filled
 * once in the static block. A type with no entry, and null as well (EnumMap's containsKey is false
 * for it), falls back to SOURCE's pair.
 */
package app.drone.util;

import com.maginon.maginonairgps.R;

import app.media.video.opengl.filter.type.FilterType;

import java.util.EnumMap;

/**
 * The icon and the name the filter picker shows for each FilterType.
 */
public final class FilterResMapper {

    /**
     * Each value is {icon drawable id, label string id}.
     */
    private static final EnumMap<FilterType, int[]> RES = new EnumMap<>(FilterType.class);

    static {
        // SOURCE has to stay in the map: both getters fall back to it, and without it they would
        // index into null.
        put(FilterType.SOURCE, R.drawable.video_filter_source, R.string.video_filter_source);
        put(FilterType.ANTIQUE, R.drawable.video_filter_antique, R.string.video_filter_antique);
        put(FilterType.BLACKWHITE, R.drawable.video_filter_blackwhite, R.string.video_filter_blackwhite);
        put(FilterType.CALM, R.drawable.video_filter_calm, R.string.video_filter_calm);
        put(FilterType.COOL, R.drawable.video_filter_cool, R.string.video_filter_cool);
        put(FilterType.EMERALD, R.drawable.video_filter_emerald, R.string.video_filter_emerald);
        put(FilterType.EVERGREEN, R.drawable.video_filter_evergreen, R.string.video_filter_evergreen);
        put(FilterType.FAIRYTALE, R.drawable.video_filter_fairytale, R.string.video_filter_fairytale);
        put(FilterType.HEALTHY, R.drawable.video_filter_healthy, R.string.video_filter_healthy);
        put(FilterType.LATTE, R.drawable.video_filter_latte, R.string.video_filter_latte);
        put(FilterType.NOSTALGIA, R.drawable.video_filter_nostalgia, R.string.video_filter_nostalgia);
        put(FilterType.ROMANCE, R.drawable.video_filter_romance, R.string.video_filter_romance);
        put(FilterType.SKETCH, R.drawable.video_filter_sketch, R.string.video_filter_sketch);
        put(FilterType.SUNSET, R.drawable.video_filter_sunset, R.string.video_filter_sunset);
        // SPLITSCREEN is the filter VrManager applies for VR mode; it has a picker entry like the
        // others.
        put(FilterType.SPLITSCREEN, R.drawable.video_filter_splitscreen, R.string.video_filter_splitscreen);
        put(FilterType.NEMUS, R.drawable.video_filter_nemus, R.string.video_filter_nemus);
        put(FilterType.GLASSBALL, R.drawable.video_filter_glassball, R.string.video_filter_glassball);
        put(FilterType.TOON, R.drawable.video_filter_toon, R.string.video_filter_toon);
        put(FilterType.PIXELATION, R.drawable.video_filter_pixelation, R.string.video_filter_pixelation);
        put(FilterType.EMBOSS, R.drawable.video_filter_emboss, R.string.video_filter_emboss);
        put(FilterType.SWIRL, R.drawable.video_filter_swirl, R.string.video_filter_swirl);
        put(FilterType.BEAUTY, R.drawable.video_filter_beauty, R.string.video_filter_beauty);
    }

    private FilterResMapper() {
    }

    private static void put(FilterType type, int icon, int label) {
        // A later put for the same type replaces the earlier pair.
        RES.put(type, new int[]{icon, label});
    }

    /** NONE shows as the unfiltered picture. */
    public static int filterIconRes(FilterType type) {
        // containsKey is false for null and for any FilterType without a put line, so those get
        // SOURCE's icon.
        return (RES.containsKey(type) ? RES.get(type) : RES.get(FilterType.SOURCE))[0];
    }

    public static int filterLabelRes(FilterType type) {
        // The same lookup as filterIconRes, at index 1, the label string id.
        return (RES.containsKey(type) ? RES.get(type) : RES.get(FilterType.SOURCE))[1];
    }
}
