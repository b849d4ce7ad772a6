/*
 * Base fragment for album pages; getContext only defers to Fragment's own.
 */
package album.video.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class BaseAlbumFragment extends Fragment {

    @Override
    public Context getContext() {
        return super.getContext();
    }
}
