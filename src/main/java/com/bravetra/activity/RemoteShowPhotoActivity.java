/*
 * Shows a full-screen swipeable pager over RemotePhotoFragment's shared remote photo list,
 * starting at the index passed in the launch intent. A page listener keeps nowIndex, currentItem,
 * the "n/total" counter and the download icon matched to the visible page. The download and delete
 * buttons act on currentItem and go through PhotoRepository callbacks, which update the item, the
 * shared list and this screen when they finish. The pager adapter is held in a static field so
 * getAdapter can hand it out until onDestroy clears it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import album.core.DrawableIds;
import album.core.LayoutIds;
import album.core.StringIds;
import album.core.ViewIds;
import album.core.adapter.PhotoPagerAdapter;
import album.core.callback.VideoLoadCallbacks;
import album.core.dialog.DownloadDialog;
import album.core.fragment.RemotePhotoFragment;
import album.core.model.VideoItem;
import album.core.util.PhotoRepository;

import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;

public class RemoteShowPhotoActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TextView indexText;
    private ImageButton backButton;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    private ImageButton downloadButton;
    private ImageButton deleteButton;

    /**
     * The item on the visible page, which the buttons act on; it is reassigned on each page
     * selection and after a successful delete.
     */
    private VideoItem currentItem;
    /**
     * Progress dialog of the running download, read by the download callbacks and set back to null
     * when the download ends either way.
     */
    private DownloadDialog downloadDialog;

    /**
     * Static so getAdapter can return it while this screen exists; onDestroy resets it to null,
     * and the delete callback checks for that before using it.
     */
    private static PhotoPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar and keeps the screen awake while photos are shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.ACTIVITY_REMOTE_SHOW);

        viewPager = findViewById(ViewIds.VIEW_PAGER);
        indexText = findViewById(ViewIds.INDEX_TEXT);
        backButton = findViewById(ViewIds.BACK_BUTTON);
        topBar = findViewById(ViewIds.TOP_BAR);
        bottomBar = findViewById(ViewIds.BOTTOM_BAR);
        downloadButton = findViewById(ViewIds.DOWNLOAD_BUTTON);
        deleteButton = findViewById(ViewIds.DELETE_BUTTON);

        // Start page chosen by the caller, or 0 when the extra is absent. It must be a valid index
        // into the shared list, because the get call below throws otherwise.
        nowIndex = getIntent().getIntExtra("NOW_INDEX", 0);
        // The adapter pages over the fragment's own list, so removals made through
        // RemotePhotoFragment show up here after notifyDataSetChanged.
        adapter = new PhotoPagerAdapter(RemotePhotoFragment.getPhotoList());
        viewPager.setAdapter(adapter);
        bindListeners();

        viewPager.setCurrentItem(nowIndex);
        // The start page's state is set directly here rather than left to the page listener.
        currentItem = RemotePhotoFragment.getPhotoList().get(nowIndex);
        // The counter is 1-based: index 2 in a list of 5 reads "3/5".
        indexText.setText(String.format("%s/%s", nowIndex + 1, RemotePhotoFragment.getPhotoList().size()));
        downloadButton.setImageResource(currentItem.isDownloaded() ? DrawableIds.DOWNLOADED : DrawableIds.DOWNLOAD);
    }

    /**
     * Index of the visible page; set by onPageSelected and clamped after a delete.
     */
    private int nowIndex;

    /**
     * Wires the buttons and the pager; onCreate calls it after the views and adapter exist.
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
                // An item that already has a local copy only gets the confirmation toast; no
                // second download is started.
                if (currentItem.isDownloaded()) {
                    showCustomToast();
                } else {
                    // The dialog goes into the field before download runs, because the progress
                    // callback writes to it.
                    downloadDialog = new DownloadDialog(RemoteShowPhotoActivity.this);
                    downloadDialog.show();
                    download();
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.notifyDataSetChanged();
                // Only the positive button starts the remote delete; the cancel button has no
                // listener and just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(RemoteShowPhotoActivity.this);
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
                // Keeps nowIndex and currentItem on the selected page, so the next button press
                // targets what the user sees.
                nowIndex = position;
                currentItem = RemotePhotoFragment.getPhotoList().get(position);
                indexText.setText(String.format("%s/%s", position + 1, RemotePhotoFragment.getPhotoList().size()));
                downloadButton.setImageResource(currentItem.isDownloaded() ? DrawableIds.DOWNLOADED : DrawableIds.DOWNLOAD);
            }
        });
    }

    private void deleteCurrent() {
        // Local and thumbnail files are removed only after the remote delete succeeds. On failure
        // both stay and a toast is shown. The callback acts on the item the request was for, even
        // if the user has swiped on meanwhile.
        final VideoItem item = currentItem;
        PhotoRepository.delete(item.getRemotePath(), new VideoLoadCallbacks.DeleteCallback() {
            @Override
            public void onSuccess() {
                // The null checks skip items that have no local copy or no thumbnail.
                if (item.getFile() != null) {
                    item.getFile().delete();
                }
                if (item.getThumbnailFile() != null) {
                    item.getThumbnailFile().delete();
                }
                // Removing the item from the shared list shortens the list this pager and the
                // fragment both read.
                RemotePhotoFragment.removePhoto(item);
                if (RemotePhotoFragment.getPhotoList().isEmpty()) {
                    // The viewer closes once the last photo is gone, since no page is left to
                    // show.
                    finish();
                } else {
                    // The adapter is null once the screen is destroyed.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Reads the item at the same index in the shortened list, or the new last item.
                    nowIndex = Math.min(nowIndex, RemotePhotoFragment.getPhotoList().size() - 1);
                    // For example, deleting index 4 of 5 leaves 4 items, so nowIndex becomes
                    // min(4, 3) = 3 and the counter reads "4/4".
                    currentItem = RemotePhotoFragment.getPhotoList().get(nowIndex);
                    indexText.setText(String.format("%s/%s", nowIndex + 1, RemotePhotoFragment.getPhotoList().size()));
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
     * Captures currentItem in item, so the success callback marks the item that was requested even
     * if the user swipes meanwhile.
     */
    private void download() {
        final VideoItem item = currentItem;
        PhotoRepository.download(item.getRemotePath(), new VideoLoadCallbacks.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                downloadDialog.setProgress(progress);
            }

            @Override
            public void onSuccess(File dest) {
                LogUtils.log("DOWNLOAD_COMPLETE");
                // The local file and the downloaded flag are stored on the item itself, so
                // returning to this page later shows the downloaded icon.
                item.setLocalFile(dest);
                item.setDownloaded(true);
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                downloadDialog = null;
                showCustomToast();
                // Redraws the fragment's list and passes the item's file path to the gallery
                // refresh.
                RemotePhotoFragment.refreshAdapter();
                FileUtils.refreshGallery(item.getFile().getPath());
            }

            @Override
            public void onFailure() {
                LogUtils.log("DOWNLOAD_FAIL");
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                // The field is cleared on both outcomes, so onDestroy does not dismiss a dialog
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

    public static PhotoPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Opens the viewer at the given position in RemotePhotoFragment's list; that list must already
     * contain the position.
     */
    public static void start(Context context, int nowIndex) {
        Intent intent = new Intent(context, RemoteShowPhotoActivity.class);
        intent.putExtra("NOW_INDEX", nowIndex);
        context.startActivity(intent);
    }

    /**
     * A short, centered toast built from a custom layout, shown both for an item that is already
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
