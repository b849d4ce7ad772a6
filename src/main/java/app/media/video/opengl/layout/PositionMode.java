/*
 * FrameRenderer.placement shrinks one axis for CENTER_INVARIANT; CENTER_VARIABLE leaves both axes
 * at full view size.
 */
package app.media.video.opengl.layout;

/**
 * How the picture is placed in the view: CENTER_INVARIANT keeps the picture's aspect ratio (fit, centred),
 * CENTER_VARIABLE stretches it to the view. Both are scaled about the centre by the zoom.
 */
public enum PositionMode {
    CENTER_INVARIANT, CENTER_VARIABLE
}
