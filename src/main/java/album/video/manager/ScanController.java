/*
 * Static, process-wide record of which local album page numbers hold a finished scan, plus the
 * skipReload flag. Pages record themselves through markLoaded or setLoaded. release forgets every
 * page at once and clears the given adapter's selection.
 */
package album.video.manager;

import album.video.adapter.LocalVideoAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Which local album pages hold a finished scan. skipReload keeps a page from rescanning when it
 * comes back to the front.
 */
public class ScanController {

    public static boolean skipReload;

    /**
     * A set of page numbers, so marking a page twice changes nothing.
     */
    private static final Set<Integer> loaded = new HashSet<>();

    public static void markLoaded(int page) {
        setLoaded(page, true);
    }

    public static void setLoaded(int page, boolean isLoaded) {
        if (isLoaded) {
            loaded.add(page);
        } else {
            loaded.remove(page);
        }
    }

    /** A page's view is gone: its scan no longer shows and its selection is dropped. */
    public static void release(LocalVideoAdapter adapter) {
        // Clears all pages, not only the one whose view is gone.
        loaded.clear();
        if (adapter != null) {
            adapter.clearSelection();
        }
    }
}
