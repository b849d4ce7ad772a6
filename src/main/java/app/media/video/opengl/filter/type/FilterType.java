/*
 * Plain enum of effect choices; FrameRenderer rebuilds its filter chain whenever the chosen
 * constant differs from the chain's, and treats null as SOURCE.
 */
package app.media.video.opengl.filter.type;

/**
 * The picture effects the video view, the photo and the recording can apply; FilterFactory maps each to its filter.
 */
public enum FilterType {
    NONE, SOURCE,
    ANTIQUE, BLACKWHITE, CALM, COOL, EMERALD, EVERGREEN, FAIRYTALE, HEALTHY, LATTE, NOSTALGIA, ROMANCE, SKETCH, SUNSET,
    SPLITSCREEN,
    NEMUS, GLASSBALL, TOON, PIXELATION, EMBOSS, SWIRL,
    BEAUTY
}
