/*
 * Plain two-valued enum whose constants carry no fields or behaviour.
 */
package app.media.video.opengl.filter.type;

/**
 * The group a FilterType belongs to: none, or a colour/effect filter.
 */
public enum FilterIndex {
    NoneIndex, ColorIndex
}
