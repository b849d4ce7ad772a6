/*
 * Video editor screen. It lists the .mp4 files in the shared storage directory and plays one
 * selected file in a loop between start and end marks set on a VideoEditView. It can cut that
 * range, or merge two selected files, with ffmpeg through VideoFfmpegUtils. The background file
 * scan and the ffmpeg callbacks report back by posting message codes to one main-thread Handler,
 * which updates the list, thumbnails, position text and buttons. onCreate binds the views, creates
 * the adapter and sets VideoFfmpegUtils.tempDir before any listener can fire. After a cut or merge
 * completes, the screen returns to its no-selection state and rescans the directory.
 */
package com.valdelix.macrochip.sj.gps.pro.videoEdit;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.view.VideoEditView;
import com.valdelix.macrochip.sj.gps.pro.videoEdit.adapter.VideoListAdapter;
import com.valdelix.macrochip.sj.gps.pro.videoEdit.model.VideoItem;

import com.core.app.base.AppContext;
import com.core.app.base.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VideoEditActivity extends BaseActivity {

    @BindView(R.id.video_rv)
    RecyclerView videoRv;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.video_vv)
    VideoView videoVv;
    @BindView(R.id.edit_progress_view)
    VideoEditView editProgressView;
    @BindView(R.id.current_position_tv)
    TextView currentPositionTv;
    @BindView(R.id.reselect_btn)
    CustomButton reselectBtn;
    @BindView(R.id.clipping_btn)
    CustomButton clippingBtn;
    @BindView(R.id.hint_tv)
    TextView hintTv;
    private VideoListAdapter adapter;

    /**
     * Formats millisecond positions as mm:ss; it is created in onCreate.
     */
    private SimpleDateFormat timeFormat;
    /**
     * The file selected for playback; onPrepared reads it for thumbnails and the clip button reads
     * it for the cut.
     */
    private File videoFile;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2001: {//load videos completed
                    // The list comes from loadVideoList's worker thread; handing it over here lets
                    // the adapter change on the UI thread.
                    List<VideoItem> videoList = (List<VideoItem>) msg.obj;
                    adapter.setItems(videoList);
                    break;
                }

                case 2002://update state message
                    // The position loop only re-posts while playing, so a pause or stopPlayback
                    // ends it, and a new selection starts it again.
                    if (videoVv.isPlaying()) {
                        int currentPosition = videoVv.getCurrentPosition();
                        // Keeps playback inside the marked range: with an end mark of 8000 ms and
                        // a position of 8200 ms, it jumps back to the start mark.
                        if (currentPosition > editProgressView.getEndMsec()) {
                            videoVv.seekTo(editProgressView.getStartMsec());
                        }
                        // Example: at 75000 ms of a 130000 ms video, this shows 01:15/02:10.
                        currentPositionTv.setText(String.format("%s/%s", timeFormat.format(new Date(currentPosition)), timeFormat.format(new Date(videoVv.getDuration()))));
                        sendEmptyMessageDelayed(2002, 500);
                    }
                    break;

                case 9001://thumbnails extracted
                    editProgressView.loadThumbnails();
                    break;

                case 9002://cut video completed
                    // The same reset as the reselect button, followed by a rescan so the output
                    // file can appear in the list.
                    videoVv.stopPlayback();
                    hintTv.setVisibility(View.VISIBLE);
                    ViewUtils.hide(currentPositionTv, editProgressView);
                    ViewUtils.setEnabled(false, clippingBtn, reselectBtn);
                    adapter.clearSelection();

                    showMessage("剪切完成！");
                    loadVideoList();
                    break;
                // A failed cut or merge arrives here and changes nothing.
                case 9003:
                    break;
                case 9004://merge video completed
                    // Same reset and rescan as after a cut.
                    videoVv.stopPlayback();
                    hintTv.setVisibility(View.VISIBLE);
                    ViewUtils.hide(currentPositionTv, editProgressView);
                    ViewUtils.setEnabled(false, clippingBtn, reselectBtn);
                    adapter.clearSelection();

                    showMessage("合并完成！");
                    loadVideoList();
                    break;
            }
        }
    };

    private void initListeners() {
        adapter.setOnSelectionChangedListener(new VideoListAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(List<VideoItem> selection) {
                // A single selected file starts preview playback; any other selection size merges
                // the first two entries.
                if (selection.size() == 1) {
                    VideoItem selectedValue = selection.get(0);
                    editProgressView.reset();
                    // videoFile must be set before setVideoURI, because onPrepared reads it to
                    // extract thumbnails.
                    videoFile = selectedValue.getFile();
                    videoVv.setVideoURI(Uri.fromFile(videoFile));
                    videoVv.start();
                    editProgressView.clearThumbnails();

                    hintTv.setVisibility(View.GONE);
                    ViewUtils.show(currentPositionTv, editProgressView);
                    ViewUtils.setEnabled(true, clippingBtn, reselectBtn);

                    // Starts the position loop handled by case 2002.
                    handler.sendEmptyMessageDelayed(2002, 500);
                } else {
                    VideoFfmpegUtils.mergeVideos(selection.get(0).getFile(), selection.get(1).getFile(), handler);
                }
            }
        });
        videoVv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // VideoView reports milliseconds while extractThumbnails takes seconds, so 30000
                // ms is passed as 30.0.
                VideoFfmpegUtils.extractThumbnails(videoFile, videoVv.getDuration() / 1000.0, handler);
                editProgressView.setDuration(videoVv.getDuration());
            }
        });
        videoVv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Instead of stopping at the end of the file, playback restarts from the start
                // mark, which keeps the preview looping.
                mp.seekTo(editProgressView.getStartMsec());
                mp.start();
            }
        });
        videoVv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and the completion listener is not called.
                return true;
            }
        });

        editProgressView.setOnSeekListener(new VideoEditView.OnSeekListener() {
            @Override
            public void onEndChanged(int msec) {
                // Moving either mark seeks the preview to it, so the frame at that edge is shown.
                videoVv.seekTo(msec);
            }

            @Override
            public void onStartChanged(int msec) {
                videoVv.seekTo(msec);
            }
        });

    }


    private void loadVideoList() {
        // Scans on a worker thread so listing and file stats stay off the UI thread; the result
        // comes back as message 2001.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<VideoItem> videoList = new ArrayList<>();
                File storageDir = new File(AppContext.storagePath);
                File[] files = storageDir.listFiles();
                // When the check finds no files, an empty list is still posted, which clears the
                // adapter.
                if (!ByteUtils.isEmptyArray(files)) {
                    // newest first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            // Only the sign of the long difference is used, so large gaps between
                            // timestamps can't overflow an int result; the newer file sorts first.
                            long i = o1.lastModified() - o2.lastModified();
                            if (i > 0) {
                                return (-1);
                            } else if (i == 0) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    });
                    for (File file : files) {
                        if (file.isDirectory()) {
                            continue;
                        }
                        // Matching ignores case and surrounding spaces: "Clip.MP4 " becomes
                        // "clip.mp4" and is kept. Directories and empty files are skipped.
                        String name = file.getName().trim().toLowerCase();
                        if (!name.endsWith(".mp4")) {
                            continue;
                        }
                        if (file.length() <= 0) {
                            continue;
                        }
                        VideoItem video = new VideoItem();
                        // The key is the modification time in the device's locale format.
                        video.setKey(new Date(file.lastModified()).toLocaleString());
                        video.setFile(file);
                        // The display name is the lowercased name with ".mp4" removed, e.g.
                        // "clip".
                        video.setName(name.replace(".mp4", ""));
                        videoList.add(video);
                    }
                }
                Message message = new Message();
                message.what = 2001;
                message.obj = videoList;
                handler.sendMessage(message);
            }
        }.start();
    }

    @OnClick({R.id.back_btn, R.id.reselect_btn, R.id.clipping_btn})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.reselect_btn:
                // Stopping playback also ends the 2002 loop, which only re-posts while playing.
                videoVv.stopPlayback();
                hintTv.setVisibility(View.VISIBLE);
                ViewUtils.hide(currentPositionTv, editProgressView);
                ViewUtils.setEnabled(false, clippingBtn, reselectBtn);
                adapter.clearSelection();
                break;
            case R.id.clipping_btn:
                // Passes the marks in milliseconds; the result arrives as message 9002 or 9003.
                VideoFfmpegUtils.cutVideo(videoFile, editProgressView.getStartMsec(), editProgressView.getEndMsec(), handler);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_video_edit);
        // Views must be bound before any code below uses them.
        ButterKnife.bind(this);

        videoRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new VideoListAdapter(VideoEditActivity.this);
        videoRv.setAdapter(adapter);

        // Cut and reselect stay disabled until a single file is selected.
        ViewUtils.setEnabled(false, clippingBtn, reselectBtn);

        loadVideoList();

        // Scratch directory for thumbnails and merge segments; its path reaches VideoFfmpegUtils
        // before any ffmpeg call can run.
        File tempDir = new File(AppContext.storagePath, ".editTemp");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }

        VideoFfmpegUtils.tempDir = tempDir.getAbsolutePath();
        timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // formats durations, so the local time zone offset must not apply
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Listeners are registered last, once the adapter, tempDir and timeFormat exist.
        initListeners();
    }

}
