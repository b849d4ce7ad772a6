/*
 * Base for album pages. onViewCreated runs the parent's setup first and then setupRecyclerView, so
 * subclasses build their grid once the view exists. The album screen calls selectAll,
 * deleteSelected and shareSelected on the page directly.
 */
package album.video.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * A page of the album screen. Its grid is set up once the view exists; the album screen's select
 * all, delete and share actions call the page.
 */
public abstract class AlbumPageFragment extends BaseAlbumFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
    }

    protected abstract void setupRecyclerView();

    /** Called when the page's content should be shown again; pages add their own work. */
    protected void refreshContent() {
    }

    protected void showToast(CharSequence text) {
        // Needs the fragment attached, because getContext() returns null otherwise.
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public abstract void deleteSelected();

    public abstract void selectAll(boolean select);

    public abstract void shareSelected();
}
