/*
 * Shows a full-screen swipeable pager over RemoteAlbumFragment's shared remote video list,
 * starting at the index passed in the launch intent. A page listener keeps nowIndex, currentItem,
 * the "n/total" counter and the download icon matched to the visible page. The download and delete
 * buttons, and a tap on a page's file, act on currentItem. Downloads and deletes go through
 * VideoRepository callbacks that update the item, the shared list and this screen. The pager
 * adapter is held in a static field so getAdapter can hand it out until onDestroy clears it.
 */
package com.bravetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import album.core.DrawableIds;
import album.core.LayoutIds;
import album.core.StringIds;
import album.core.ViewIds;
import album.core.adapter.FileOpener;
import album.core.adapter.VideoPagerAdapter;
import album.core.callback.VideoLoadCallbacks;
import album.core.dialog.DownloadDialog;
import album.video.ui.RemoteAlbumFragment;
import album.core.model.VideoItem;
import album.core.util.VideoRepository;

import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;

public class RemoteShowVideoActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TextView indexText;
    private ImageButton backButton;
    private ImageButton downloadButton;
    private ImageButton deleteButton;

    /**
     * The item on the visible page, which the buttons and file taps act on; it is reassigned on
     * each page selection and after a successful delete.
     */
    private VideoItem currentItem;
    /**
     * Progress dialog of the running download, read by the download callbacks and set back to null
     * when the download ends either way.
     */
    private DownloadDialog downloadDialog;

    /**
     * Static so getAdapter can return it while this screen exists; onDestroy sets it to null,
     * which the delete callback checks for.
     */
    private static VideoPagerAdapter adapter;
    /**
     * Index of the visible page; set by onPageSelected and clamped after a delete.
     */
    private int nowIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the status bar and keeps the screen awake during viewing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.ACTIVITY_REMOTE_SHOW);

        viewPager = findViewById(ViewIds.VIEW_PAGER);
        indexText = findViewById(ViewIds.INDEX_TEXT);
        backButton = findViewById(ViewIds.BACK_BUTTON);
        downloadButton = findViewById(ViewIds.DOWNLOAD_BUTTON);
        deleteButton = findViewById(ViewIds.DELETE_BUTTON);

        // Start page chosen by the caller, or 0 when the extra is absent. It must index into the
        // shared list, because the get call below throws otherwise.
        nowIndex = getIntent().getIntExtra("NOW_INDEX", 0);
        // The adapter pages over the fragment's own list, so removals made through
        // RemoteAlbumFragment appear here after notifyDataSetChanged.
        adapter = new VideoPagerAdapter(RemoteAlbumFragment.getVideoList());
        viewPager.setAdapter(adapter);
        // Must run after the adapter is set, because bindListeners also registers the adapter's
        // item click listener.
        bindListeners();

        viewPager.setCurrentItem(nowIndex);
        currentItem = RemoteAlbumFragment.getVideoList().get(nowIndex);
        // The counter is 1-based: index 0 in a list of 3 reads "1/3".
        indexText.setText(String.format("%s/%s", nowIndex + 1, RemoteAlbumFragment.getVideoList().size()));
        downloadButton.setImageResource(currentItem.isDownloaded() ? DrawableIds.DOWNLOADED : DrawableIds.DOWNLOAD);
    }

    /**
     * Wires the buttons, the pager and the adapter's click callbacks. onCreate calls it once,
     * after the adapter exists.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item that is already downloaded only gets the confirmation toast; no new
                // request is made.
                if (currentItem.isDownloaded()) {
                    showCustomToast();
                } else {
                    // The dialog is stored before the download starts, because the progress
                    // callback writes to it.
                    downloadDialog = new DownloadDialog(RemoteShowVideoActivity.this);
                    downloadDialog.show();
                    // currentItem is passed in, so the callbacks keep working on this item even if
                    // the user swipes meanwhile.
                    download(currentItem);
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button starts the remote delete; the cancel button has no
                // listener and just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(RemoteShowVideoActivity.this);
                builder.setTitle(StringIds.DELETE_TITLE);
                builder.setMessage(StringIds.DELETE_MESSAGE);
                builder.setPositiveButton(StringIds.CONFIRM, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrent();
                    }
                });
                builder.setNegativeButton(StringIds.CANCEL, null);
                builder.show();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps nowIndex and currentItem on the selected page, so the next button press or
                // file tap targets what the user sees.
                nowIndex = position;
                currentItem = RemoteAlbumFragment.getVideoList().get(position);
                indexText.setText(String.format("%s/%s", position + 1, RemoteAlbumFragment.getVideoList().size()));
                downloadButton.setImageResource(currentItem.isDownloaded() ? DrawableIds.DOWNLOADED : DrawableIds.DOWNLOAD);
            }
        });
        adapter.setOnItemClickListener(new VideoPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onFileClick(View view, File dest) {
                // The visible item's downloaded flag decides the branch: a downloaded item opens
                // dest with FileOpener, otherwise a notice dialog is shown.
                if (currentItem.isDownloaded()) {
                    FileOpener.openFile(RemoteShowVideoActivity.this, dest);
                } else {
                    new AlertDialog.Builder(RemoteShowVideoActivity.this)
                            .setTitle(StringIds.NOT_DOWNLOADED_TITLE)
                            .setMessage(StringIds.NOT_DOWNLOADED_MESSAGE)
                            .setPositiveButton(StringIds.CONFIRM, new DialogInterface.OnClickListener() {
                                // The confirm button does nothing itself; pressing it only closes
                                // the notice.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }
        });
    }

    private void deleteCurrent() {
        // Local and thumbnail files are deleted only after the remote delete reports success. On
        // failure nothing local changes. The callback acts on the item the request was for, even if
        // the user has swiped on meanwhile.
        final VideoItem item = currentItem;
        VideoRepository.delete(item.getRemotePath(), new VideoLoadCallbacks.DeleteCallback() {
            @Override
            public void onSuccess() {
                // The null checks skip items that have no local copy or no thumbnail.
                if (item.getFile() != null) {
                    item.getFile().delete();
                }
                if (item.getThumbnailFile() != null) {
                    item.getThumbnailFile().delete();
                }
                // Removing the item from the shared list shortens what this pager and the album
                // fragment both show.
                RemoteAlbumFragment.removeVideo(item);
                if (RemoteAlbumFragment.getVideoList().isEmpty()) {
                    // The viewer closes once the last video is removed, since no page is left to
                    // show.
                    finish();
                } else {
                    // The adapter is null once the screen is destroyed.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Reads the item at the same index in the shortened list, or the new last item.
                    nowIndex = Math.min(nowIndex, RemoteAlbumFragment.getVideoList().size() - 1);
                    // For example, deleting index 1 of 4 leaves 3 items, so nowIndex stays min(1,
                    // 2) = 1 and shows the video that moved up into that slot, reading "2/3".
                    currentItem = RemoteAlbumFragment.getVideoList().get(nowIndex);
                    indexText.setText(String.format("%s/%s", nowIndex + 1, RemoteAlbumFragment.getVideoList().size()));
                    downloadButton.setImageResource(currentItem.isDownloaded() ? DrawableIds.DOWNLOADED : DrawableIds.DOWNLOAD);
                }
            }

            @Override
            public void onFailure() {
                showToast(StringIds.DELETE_FAILED);
            }
        });
    }

    /**
     * Downloads the remote file of the given item and reports progress and the result through the
     * shared downloadDialog.
     */
    private void download(VideoItem item) {
        VideoRepository.download(item.getRemotePath(), new VideoLoadCallbacks.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                // Progress goes straight to the dialog that the click handler opened.
                downloadDialog.setProgress(progress);
            }

            @Override
            public void onSuccess(File dest) {
                LogUtils.log("DOWNLOAD_COMPLETE");
                // The local file and the downloaded flag are stored on the item, so later file
                // taps on it open dest instead of showing the notice.
                item.setLocalFile(dest);
                item.setDownloaded(true);
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                downloadDialog = null;
                showCustomToast();
                // Redraws the album fragment's list and passes the item's file path to the gallery
                // refresh.
                RemoteAlbumFragment.refreshAdapter();
                FileUtils.refreshGallery(item.getFile().getPath());
            }

            @Override
            public void onFailure() {
                LogUtils.log("DOWNLOAD_FAIL");
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                // The field is cleared on both outcomes, so onDestroy will not dismiss a dialog
                // that is already closed.
                downloadDialog = null;
                showToast(StringIds.DOWNLOAD_FAILED);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that is still open when the screen is destroyed.
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }

        // After this, getAdapter returns null and a late delete callback skips its adapter
        // refresh.
        adapter = null;
    }

    public static VideoPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Opens the viewer at the given position in RemoteAlbumFragment's list, which must already
     * contain that position.
     */
    public static void start(Context context, int nowIndex) {
        Intent intent = new Intent(context, RemoteShowVideoActivity.class);
        intent.putExtra("NOW_INDEX", nowIndex);
        context.startActivity(intent);
    }

    /**
     * A short, centered toast built from a custom layout, shown for an item that is already
     * downloaded and when a download finishes.
     */
    private void showCustomToast() {
        Toast toast = new Toast(this);
        toast.setView(LayoutInflater.from(this).inflate(LayoutIds.TOAST_CUSTOM, null));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A short, centered toast showing the given string resource.
     */
    private void showToast(int resId) {
        Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
