/*
 * Integer row kinds, also used as RecyclerView view types.
 */
package album.video.adapter;

/** Kinds of rows in the album grids. */
public final class VideoItemType {
    public static final int DATE = 0;
    public static final int VIDEO = 1;
}
