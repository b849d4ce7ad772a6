/*
 * Lists the photos stored on the phone in a grid. On every resume, scan reads the storage folder
 * again and hands the adapter its JPEG and PNG files, newest first. A confirmed delete removes the
 * files, tells the media scanner, then scans again. scan writes into the adapter that
 * setupRecyclerView creates, so that must run first.
 */
package album.core.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bravetra.activity.ShowPhotoActivity;
import com.bravetra.view.EmptyRecyclerView;

import album.core.LayoutIds;
import album.core.StringIds;
import album.core.ViewIds;
import album.core.model.AlbumConfig;
import album.core.model.VideoItem;
import album.core.util.ShareHelper;
import album.video.adapter.LocalVideoAdapter;
import album.video.adapter.VideoItemType;
import album.video.ui.AlbumPageFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The photos under AlbumConfig.storagePath, newest first; a tap opens them in ShowPhotoActivity. */
public class LocalPhotoFragment extends AlbumPageFragment {

    /**
     * This is kept from onCreateView so that setupRecyclerView can find views without a view
     * argument.
     */
    private View rootView;
    private LocalVideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(LayoutIds.FRAGMENT_LOCAL, container, false);
    }

    @Override
    protected void setupRecyclerView() {
        EmptyRecyclerView recyclerView = rootView.findViewById(ViewIds.recyclerView);
        ((ImageView) rootView.findViewById(ViewIds.emptyImage)).setImageResource(AlbumConfig.emptyImageRes);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), AlbumConfig.localSpanCount));
        adapter = new LocalVideoAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(rootView.findViewById(ViewIds.emptyView));
        // indexOf uses identity here, because VideoItem doesn't override equals, so NOW_INDEX is
        // the tapped object's own position in the list.
        adapter.setOnItemClickListener((photos, selectItem) -> {
            Intent intent = new Intent(getActivity(), ShowPhotoActivity.class);
            intent.putExtra("ALBUM_LIST", photos);
            intent.putExtra("NOW_INDEX", photos.indexOf(selectItem));
            startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        scan();
    }

    private void scan() {
        List<VideoItem> photos = new ArrayList<>();
        File[] files = new File(AlbumConfig.storagePath).listFiles();
        // listFiles returns null when the path is not a readable folder; the adapter then gets an
        // empty list and shows the empty view.
        if (files != null) {
            // Sorting happens before filtering, and later times compare first: a file from 10:05
            // lands before one from 09:30.
            Arrays.sort(files, (lhs, rhs) -> Long.compare(rhs.lastModified(), lhs.lastModified()));
            for (File file : files) {
                // Lower-casing lets IMG.JPG and img.jpg both match, and folders are skipped even
                // when their names end in an image extension.
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    VideoItem item = new VideoItem(file);
                    item.setType(VideoItemType.VIDEO);
                    photos.add(item);
                }
            }
        }
        adapter.setData(photos);
    }

    @Override
    public void deleteSelected() {
        // The selection is taken before the dialog opens, so the items deleted are the ones
        // selected at that moment.
        final List<VideoItem> selected = adapter.getSelectedItems();
        if (selected.isEmpty()) {
            showToast(getText(StringIds.noItemSelected));
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(StringIds.DELETE_MESSAGE)
                .setNegativeButton(StringIds.CANCEL, null)
                .setPositiveButton(StringIds.CONFIRM, (dialog, which) -> {
                    for (VideoItem item : selected) {
                        item.getFile().delete();
                        // Broadcasting a scan of the removed path lets the system media index drop
                        // the photo.
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(item.getFile())));
                    }
                    // Rescanning rebuilds the grid from what is really left on disk.
                    scan();
                })
                .show();
    }

    @Override
    public void selectAll(boolean select) {
        adapter.selectAll(select);
    }

    @Override
    public void shareSelected() {
        List<File> files = new ArrayList<>();
        for (VideoItem item : adapter.getSelectedItems()) {
            files.add(item.getFile());
        }
        if (files.isEmpty()) {
            showToast(getText(StringIds.noItemSelected));
            return;
        }
        ShareHelper.shareFiles(getContext(), files);
    }
}
