/*
 * Shows the remote video list in a grid, loaded 24 items per page through VideoRepository. A pull
 * to refresh first asks for the total count, works out the number of pages and loads page 1;
 * load-more then fetches later pages until the last. The list and adapter are static so
 * RemoteShowVideoActivity and other code can read or remove items and have both this grid and the
 * activity's adapter redrawn through refreshAdapter.
 */
package album.video.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bravetra.activity.RemoteShowVideoActivity;
import com.bravetra.view.EmptyRecyclerView;
import com.bravetra.view.GridSpacingDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import album.core.LayoutIds;
import album.core.ViewIds;
import album.video.adapter.RemoteVideoAdapter;
import album.core.callback.VideoLoadCallbacks;
import album.core.util.VideoRepository;
import album.core.model.AlbumConfig;
import album.core.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RemoteAlbumFragment extends BaseAlbumFragment {


    /**
     * The 1-based page last asked for; loadNextPage raises it before the request and lowers it
     * again on failure.
     */
    private int pageIndex = 1;
    /**
     * Total pages from the last count, e.g. 50 videos give ceil(50/24.0) = 3.
     */
    private static int pageCount;
    /**
     * Static so the static helpers can redraw it; nulled in onDestroy so they stop touching a
     * destroyed view's adapter.
     */
    private static RemoteVideoAdapter adapter;
    /**
     * One list shared by every instance and the static accessors; getVideoList returns this list
     * itself.
     */
    private static final ArrayList<VideoItem> videoList = new ArrayList<>();


    private SmartRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.FRAGMENT_REMOTE, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        VideoRepository.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return, since the shared list may have changed while another screen was open.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Drops items kept from an earlier instance before the first refresh.
        videoList.clear();
        initViews(view);
        initRefreshListeners();
        // Starts the refresh, which runs the onRefresh listener below and so the first load.
        refreshLayout.autoRefresh();
    }


    private void initViews(View view) {
        EmptyRecyclerView recyclerView = view.findViewById(ViewIds.recyclerView);
        GridLayoutManager manager = new GridLayoutManager(getContext(), AlbumConfig.remoteSpanCount);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(AlbumConfig.remoteSpanCount, 20, false));
        adapter = new RemoteVideoAdapter(getContext());
        recyclerView.setAdapter(adapter);
        View emptyView = view.findViewById(ViewIds.emptyView);
        recyclerView.setEmptyView(emptyView);
        refreshLayout = view.findViewById(ViewIds.refreshLayout);
        // Load-more stays off until a count above one page is known.
        refreshLayout.setEnableLoadMore(false);
    }

    private void initRefreshListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NotNull RefreshLayout layout) {
                LogUtils.d("下拉刷新");
                VideoRepository.loadVideoCount(new VideoLoadCallbacks.CountCallback() {
                    @Override
                    public void onFailure() {
                        LogUtils.d("获取数量失败");
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onSuccess(int count) {
                        LogUtils.i("总数量", count);
                        // Pages round up: 24 videos give 1 page, 25 give 2.
                        pageCount = (int) Math.ceil(count / 24.0);
                        loadFirstPage();
                        // With 24 or fewer videos one page holds them all, so load-more stays off.
                        if (count > 24) {
                            refreshLayout.setEnableLoadMore(true);
                        }
                    }
                });
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NotNull RefreshLayout layout) {
                loadNextPage();
            }
        });
    }

    private void loadFirstPage() {
        // A refresh always restarts at page 1.
        pageIndex = 1;
        VideoRepository.loadVideos(pageIndex, 24, new VideoLoadCallbacks.ListCallback() {
            @Override
            public void onFailure() {
                LogUtils.d("下载失败");
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(List<VideoItem> data) {
                LogUtils.i("下载成功", data.size());
                // Old items are dropped only once the new page arrives, so a failed refresh keeps
                // the previous list.
                videoList.clear();
                if (!ByteUtils.isEmptyList(data)) {
                    appendVideos(data);
                }
                refreshLayout.finishRefresh();
            }
        });
    }

    private void loadNextPage() {
        VideoRepository.loadVideos(++pageIndex, 24, new VideoLoadCallbacks.ListCallback() {
            @Override
            public void onFailure() {
                LogUtils.d("下载失败");
                // The page is asked for again on the next load-more.
                pageIndex--;
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(List<VideoItem> data) {
                LogUtils.i("下载成功", data.size());
                if (!ByteUtils.isEmptyList(data)) {
                    appendVideos(data);
                }
                refreshLayout.finishLoadMore();

                // After the last page, e.g. page 3 of 3, load-more is turned off.
                if (pageIndex == pageCount) {
                    LogUtils.d("加载完了");
                    refreshLayout.setEnableLoadMore(false);
                }
            }
        });
    }

    private void appendVideos(List<VideoItem> data) {
        videoList.addAll(data);
        refreshAdapter();
    }


    public static ArrayList<VideoItem> getVideoList() {
        return videoList;
    }

    public static void removeVideo(final VideoItem item) {
        videoList.remove(item);
        refreshAdapter();
    }

    /**
     * Notifies both this grid's adapter and the viewer activity's, each only when it exists.
     */
    public static void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (RemoteShowVideoActivity.getAdapter() != null) {
            RemoteShowVideoActivity.getAdapter().notifyDataSetChanged();
        }
    }


}
