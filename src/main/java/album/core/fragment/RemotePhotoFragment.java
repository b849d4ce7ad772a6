/*
 * Shows the photos on the drone's card in a grid. Opening the view clears the shared list and
 * triggers a refresh that reloads every photo through PhotoRepository. A failed load only ends the
 * refresh animation and keeps the old list. The viewer calls removePhoto after a delete, and
 * refreshAdapter redraws this grid and the viewer's pager together.
 */
package album.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bravetra.activity.RemoteShowPhotoActivity;
import com.bravetra.view.EmptyRecyclerView;
import com.bravetra.view.GridSpacingDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import album.core.LayoutIds;
import album.core.ViewIds;
import album.core.callback.VideoLoadCallbacks;
import album.core.model.AlbumConfig;
import album.core.model.VideoItem;
import album.core.util.PhotoRepository;
import album.video.adapter.RemoteVideoAdapter;
import album.video.ui.BaseAlbumFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos on the drone, all in one list that pull to refresh reloads. Like the drone's video
 * page, the list and adapter are static so the photo viewer can read and change them.
 */
public class RemotePhotoFragment extends BaseAlbumFragment {

    private static final ArrayList<VideoItem> photoList = new ArrayList<>();
    /**
     * This is cleared in onDestroy, so refreshAdapter stops notifying an adapter whose view is
     * gone.
     */
    private static RemoteVideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.FRAGMENT_REMOTE, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The static list outlives the fragment, so it is emptied before the new adapter shows it.
        photoList.clear();
        EmptyRecyclerView recyclerView = view.findViewById(ViewIds.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), AlbumConfig.remoteSpanCount));
        recyclerView.addItemDecoration(new GridSpacingDecoration(AlbumConfig.remoteSpanCount, 20, false));
        adapter = new RemoteVideoAdapter(getContext(), photoList, true);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(view.findViewById(ViewIds.emptyView));
        final SmartRefreshLayout refreshLayout = view.findViewById(ViewIds.refreshLayout);
        // Load-more is off because one request returns every photo.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> PhotoRepository.loadPhotos(new VideoLoadCallbacks.ListCallback() {
            @Override
            public void onSuccess(List<VideoItem> data) {
                // The contents are replaced in place, not the list object, because the adapter and
                // the viewer hold this same list.
                photoList.clear();
                photoList.addAll(data);
                refreshAdapter();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure() {
                refreshLayout.finishRefresh();
            }
        }));
        // autoRefresh fires the refresh listener, so the first load starts without a pull.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the viewer redraws the grid, since the viewer may have removed photos.
        refreshAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    public static ArrayList<VideoItem> getPhotoList() {
        return photoList;
    }

    public static void removePhoto(VideoItem item) {
        photoList.remove(item);
        refreshAdapter();
    }

    /**
     * Each adapter is null-checked, so this works when either screen is closed.
     */
    public static void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (RemoteShowPhotoActivity.getAdapter() != null) {
            RemoteShowPhotoActivity.getAdapter().notifyDataSetChanged();
        }
    }
}
