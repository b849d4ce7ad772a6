/*
 * Builds a date-grouped grid of the local video files and acts on the user's selection. startScan
 * shows a loading dialog, and scanVideoFiles reads the folder on a worker thread, building one
 * list of date and video items. The handler takes that list back on the thread that created the
 * fragment, hands it to the adapter and closes the dialog. The same videoItems list drives the
 * grid's span sizes, so the handler sets it before giving the adapter its data. Deleting clears
 * the loaded flag in ScanController and scans again; sharing sends only the video files.
 */
package album.video.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bravetra.activity.ShowVideoActivity;
import com.bravetra.view.EmptyRecyclerView;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import album.core.LayoutIds;
import album.core.StringIds;
import album.core.ViewIds;
import album.video.adapter.LocalVideoAdapter;
import album.video.adapter.VideoItemType;
import com.valdelix.macrochip.sj.gps.pro.view.LoadingDialog;
import album.video.manager.ScanController;
import album.core.util.ShareHelper;
import album.core.model.AlbumConfig;
import album.core.model.VideoItem;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lists the video files under AlbumConfig.storagePath, newest first. A full-width date header comes
 * before each day's videos.
 */
public class LocalAlbumFragment extends AlbumPageFragment {

    /**
     * Set by onCreateView; setupRecyclerView looks its views up here, so it needs the view
     * inflated first.
     */
    private View rootView;
    /**
     * Created on the first scan and reused for later ones.
     */
    private LoadingDialog loadingDialog;
    private LocalVideoAdapter adapter;
    /**
     * Holds the scan result, which the adapter also receives; the span lookup and deletion both
     * read it.
     */
    private List<VideoItem> videoItems = new ArrayList<>();

    // 2017: scan finished, 2020: hide the loading dialog
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2017:
                    // Replace the list rather than fill it, so the span lookup reads the same list
                    // the adapter now shows.
                    videoItems = (List<VideoItem>) msg.obj;
                    adapter.setData(videoItems);
                    // Tells ScanController that index 1 has finished loading; deleteSelected
                    // clears it again through setLoaded(1, false).
                    ScanController.markLoaded(1);
                    // The dialog closes 200 ms after the data lands rather than at once.
                    sendEmptyMessageDelayed(2020, 200);
                    break;
                case 2020:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(LayoutIds.FRAGMENT_LOCAL, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ScanController.release(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rescans the folder unless ScanController.skipReload is set, so coming back
        // from another screen refreshes the grid by default.
        if (!ScanController.skipReload) {
            startScan();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    protected void setupRecyclerView() {

        // Pushes AlbumConfig.locale into the resources before the adapter is built, so text loaded
        // later follows that locale; with no locale set the system one stays.
        if (AlbumConfig.locale != null) {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = AlbumConfig.locale;
            resources.updateConfiguration(config, dm);
        }

        EmptyRecyclerView recyclerView = rootView.findViewById(ViewIds.recyclerView);
        LinearLayout emptyView = rootView.findViewById(ViewIds.emptyView);
        ImageView emptyImage = rootView.findViewById(ViewIds.emptyImage);
        emptyImage.setImageResource(AlbumConfig.emptyImageRes);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), AlbumConfig.localSpanCount));
        adapter = new LocalVideoAdapter(getContext());
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A date header takes the whole row and a video takes one cell; with
                // localSpanCount 3, a header is followed by videos three per row. The position
                // indexes videoItems, so that list must match the adapter's positions.
                if (videoItems.get(position).getType() == VideoItemType.DATE) {
                    return AlbumConfig.localSpanCount;
                }
                return 1;
            }
        });

        adapter.setOnItemClickListener(new LocalVideoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ArrayList<VideoItem> videoItems, VideoItem selectItem) {
                // Stays 0 if the selected item is not found; the match is by identity, not equals.
                int nowIndex = 0;
                for (int index = 0; index < videoItems.size(); index++) {
                    if (videoItems.get(index) == selectItem) {
                        nowIndex = index;
                        break;
                    }
                }
                Intent intent = new Intent(getActivity(), ShowVideoActivity.class);
                // The player gets the whole list and the start index; request code 101 tags its
                // result.
                intent.putExtra("ALBUM_LIST", videoItems);
                intent.putExtra("NOW_INDEX", nowIndex);
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    protected void refreshContent() {
        super.refreshContent();
    }

    private void startScan() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
        scanVideoFiles();
    }



    private void scanVideoFiles() {

        // Runs the disk and metadata reads off the UI thread; its only link back is the message
        // sent at the end.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A local list, separate from the field, so the grid keeps its old data until the
                // handler swaps this one in.
                List<VideoItem> videoItems = new ArrayList<>();
                File dir = new File(AlbumConfig.storagePath);
                File[] list = dir.listFiles();
                // When ByteUtils.isEmptyArray reports the listing empty, the scan still posts an
                // empty list, so the grid clears and the dialog closes.
                if (!ByteUtils.isEmptyArray(list)) {
                    Arrays.sort(list, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            // A positive diff means lhs is newer, so lhs sorts first: files
                            // modified at 10:00 and 09:00 end up in that order.
                            long diff = lhs.lastModified() - rhs.lastModified();
                            if (diff > 0)
                                return -1;
                            else if (diff == 0)
                                return 0;
                            else
                                return 1;    //如果 if 中修改为 返回-1 同时此处修改为返回 1  排序就会是递减
                        }
                    });
                    // Starts empty so the first video's date differs from it and opens a header.
                    String nowDateStr = "";
                    for (final File file : list) {
                        if (!file.isDirectory()) {
                            // The extension test ignores case and surrounding spaces, so "CLIP.MP4
                            // " counts.
                            String lowerName = file.getName().trim().toLowerCase();
                            if (lowerName.endsWith(".mp4") || lowerName.endsWith(".avi") || lowerName.endsWith(".h264") || lowerName.endsWith(".mov")) {
                                // Zero-byte video files are deleted from disk instead of listed.
                                if (file.length() > 0) {
                                    Date date = new Date(file.lastModified());
                                    // Files from the same day give the same string, and since the
                                    // list is sorted newest first each day's files are contiguous
                                    // and get a single header.
                                    DateFormat format = DateFormat.getDateInstance(DateFormat.FULL, AlbumConfig.locale != null ? AlbumConfig.locale : Locale.getDefault());
                                    String formatDate = format.format(date);
                                    if (!nowDateStr.equals(formatDate)) {
                                        nowDateStr = formatDate;
                                        VideoItem dateItem = new VideoItem();
                                        dateItem.setType(VideoItemType.DATE);
                                        dateItem.setDate(nowDateStr);
                                        videoItems.add(dateItem);
                                    }
                                    // Fallback of 1 ms when the duration can't be read;
                                    // formatDuration shows it as 00:00.
                                    String time = "1";
                                    try {
                                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                        try {
                                            mmr.setDataSource(file.getAbsolutePath());
                                            time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        } finally {
                                            mmr.release();
                                        }
                                    } catch (Exception e) {
                                    }
                                    // Covers extractMetadata returning no duration value for the
                                    // file.
                                    if (ByteUtils.isEmptyString(time)) {
                                        time = "1";
                                    }
                                    VideoItem item = new VideoItem(file);
                                    item.setType(VideoItemType.VIDEO);
                                    // The duration string is in milliseconds, e.g. "83000" becomes
                                    // 01:23.
                                    item.setDuration(formatDuration(Long.valueOf(time)));
                                    videoItems.add(item);
                                } else {
                                    file.delete();
                                }
                            }
                        }
                    }
                }
                Message message = new Message();
                message.what = 2017;
                message.obj = videoItems;
                // Hands the list to the handler, which applies it on the fragment's thread.
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Asks for confirmation, then for each selected item drops it from videoItems, deletes its
     * file and broadcasts a media-scan request for that path. With nothing selected it only shows
     * a toast.
     */
    public void deleteSelected() {
        final List<VideoItem> selected = adapter.getSelectedItems();
        if (selected.isEmpty()) {
            showToast(getText(StringIds.noItemSelected));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(StringIds.DELETE_MESSAGE));
        builder.setNegativeButton(getString(StringIds.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(StringIds.CONFIRM), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                for (VideoItem file : selected) {
                    videoItems.remove(file);
                    file.getFile().delete();
                    // A scan request for a file that no longer exists lets the media store drop
                    // its entry.
                    getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file.getFile())));
                    adapter.notifyDataSetChanged();
                }
                // After the deletes, the selection is cleared and the loaded flag reset, then a
                // fresh scan rebuilds the whole list from disk, date headers included.
                adapter.clearSelection();
                ScanController.setLoaded(1, false);
                startScan();
            }
        });
        builder.show();
    }

    public void selectAll(boolean select) {
        LogUtils.d("--onSelectAll--");
        adapter.selectAll(select);
    }

    public void shareSelected() {
        List<VideoItem> selected = adapter.getSelectedItems();
        LogUtils.d(selected.size());
        if (selected.isEmpty()) {
            showToast(getText(StringIds.noItemSelected));
            return;
        }

        List<File> list = new ArrayList<>();
        for (VideoItem item : selected) {
            // Date headers are skipped; only video items' files go to ShareHelper.
            if (item.getType() == VideoItemType.VIDEO) {
                list.add(item.getFile());
            }
        }
        ShareHelper.shareFiles(getContext(), list);
    }



    /**
     * 格式化视频时长
     */
    public String formatDuration(long millisecond) {
        // The milliseconds read as a UTC date give the length's minutes and seconds; hours are not
        // shown, so 3,723,000 ms reads 02:03.
        Date date = new Date(millisecond);
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

}
