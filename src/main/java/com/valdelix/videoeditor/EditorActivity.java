/*
 * Edits a sequence of video clips chosen on an earlier screen. It reads each file's length and
 * preview frames, then plays the clips back to back in one VideoView, each from its start time to
 * its end time, with optional background music. A poller that reschedules itself maps the playing
 * position onto one timeline for the time label and progress bar, and moves to the next clip at
 * each end time. Every handler shares the clip list, currentClipIndex, the music player and the
 * mute flag; currentClipIndex equal to the clip count marks finished playback. Export hands the
 * trimmed clips to SaveActivity, and this screen closes when that screen reports success.
 */
package com.valdelix.videoeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.videoeditor.adapter.ClipAdapter;
import com.valdelix.videoeditor.bean.ClipBean;
import com.valdelix.videoeditor.bean.LocalMedia;
import com.valdelix.videoeditor.bean.OpusBean;
import com.valdelix.videoeditor.bean.SongBean;
import com.valdelix.videoeditor.util.PlaybackAnimator;
import com.valdelix.videoeditor.widget.CustomProgressBar;
import com.valdelix.videoeditor.widget.CustomRecyclerView;
import com.valdelix.videoeditor.widget.EditorItemView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EditorActivity extends AppCompatActivity implements EditorItemView.Callback, CustomProgressBar.SeekListener {

    private CustomRecyclerView clipList;
    private ClipAdapter clipAdapter;
    private final List<ClipBean> clips = new ArrayList<>();

    private TextView currentTimeText;
    private TextView totalTimeText;
    private CustomProgressBar progressBar;
    private ImageView playIcon;
    private VideoView videoView;
    private TextView exportView;
    private ImageButton backButton;
    private ImageButton rotateButton;
    private LinearLayout toolbarLayout;
    private Button musicButton;
    private ImageButton collapseButton;
    private ImageButton volumeButton;
    private Button removeMusicButton;
    private Button helpButton;

    private MediaPlayer videoPlayer;
    private MediaPlayer musicPlayer;
    /**
     * Index of the playing clip; it equals clips.size() once the last clip has ended.
     */
    private int currentClipIndex = 0;

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The mute choice outlives the individual clip players and is applied again on each prepare.
     */
    private boolean volumeOn = true;
    private SongBean selectedSong;
    /**
     * Sum of the trimmed clip lengths in ms, kept by updateTotalDuration and checked against the
     * export limit.
     */
    private int totalDuration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(Layouts.activity_editor);
        // formats durations, so the local time zone offset must not apply
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        //初始化数据
        List<LocalMedia> selectedList = (List<LocalMedia>) getIntent().getSerializableExtra("SELECTED");
        // Each selected file becomes a clip whose duration comes from the file's metadata. The
        // list must not be empty, because playback starts from the first clip as soon as the views
        // are set up.
        for (LocalMedia localMedia : selectedList) {
            ClipBean clipBean = new ClipBean();
            clipBean.setFile(localMedia.getFile());
            //提取视频帧
            //获取帧
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(localMedia.getFile().getAbsolutePath());
            String durationValue = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A file with no duration entry counts as 0 ms, so all of its preview frames are taken
            // at time zero.
            if (TextUtils.isEmpty(durationValue)) {
                durationValue = "0";
            }
            //视频时长
            int duration = Integer.parseInt(durationValue);
            clipBean.setDuration(duration);
            // Frame i is taken at (i + 1) quarters of the clip, and getFrameAtTime expects
            // microseconds, hence the factor 1000. For a 10000 ms clip the first four slots fall
            // at 2500, 5000, 7500 and 10000 ms.
            for (int i = 0; i < clipBean.getFrames().length; i++) {
                int segmentDuration = clipBean.getDuration() / 4;
                Bitmap frame = metadataRetriever.getFrameAtTime(segmentDuration * (i + 1) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                clipBean.getFrames()[i] = frame;
            }
            try {
                metadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            clips.add(clipBean);
        }
        //添加列表数据源
        initViews();
        setupListeners();         // 事件绑定
        updateTotalDuration();
    }

    /**
     * Runs on the main looper every 100 ms while the video plays and every 200 ms otherwise, and
     * keeps rescheduling itself until onDestroy removes it.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int position = videoView.getCurrentPosition();
                // Once the position passes the trimmed end, the next clip is loaded; otherwise the
                // file itself would play on.
                if (position > clips.get(currentClipIndex).getEndTime()) {
                    playNextClip();
                } else {
                    // The timeline position is the summed play durations of earlier clips plus the
                    // offset into this clip, with a floor of 1 ms. With earlier clips of 4000 ms
                    // and 3000 ms and this clip starting at 1000 ms, a position of 2500 ms gives
                    // 8500 ms, shown as 00:08.
                    int playDuration = position - clips.get(currentClipIndex).getStartTime();
                    if (playDuration < 1) {
                        playDuration = 1;
                    }
                    int duration = 0;
                    for (int i = 0; i < currentClipIndex; i++) {
                        duration += clips.get(i).getPlayDuration();
                    }
                    duration += playDuration;
                    currentTimeText.setText(timeFormat.format(new Date(duration)));
                    progressBar.setPlayPosition(duration);
                }
                handler.postDelayed(this, 100);
            } else {
                handler.postDelayed(this, 200);
            }
        }
    };

    /**
     * suspend() releases the current clip, and the index moves on. Past the last clip, music stops
     * and the play icon is shown; currentClipIndex then equals the clip count, so a later tap on
     * the video restarts from the top. Otherwise the next file opens at its start time. After the
     * end, the refresh leaves no clip selected.
     */
    private void playNextClip() {
        videoView.suspend();
        currentClipIndex++;
        if (currentClipIndex >= clips.size()) {
            // 全部播放完毕
            LogUtils.log("全部播放完成");
            if (musicPlayer != null) {
                musicPlayer.pause();
            }
            rotateButton.clearAnimation();
            PlaybackAnimator.stopFadeOut();
            playIcon.setAlpha(1.0f);
            playIcon.setImageResource(Drawables.ic_play);
        } else {
            videoView.setVideoPath(clips.get(currentClipIndex).getFile().getAbsolutePath());
            videoView.seekTo(clips.get(currentClipIndex).getStartTime());
            LogUtils.log(clips.get(currentClipIndex));
            videoView.start();
        }
        refreshClipSelection();
    }

    /**
     * Always restarts from the first clip's start time and rewinds the music to 0; the rotate
     * button spins only while music plays. A newly picked song first starts here, when onResume
     * follows the picker's result.
     */
    private void restartPlayback() {
        playIcon.setImageResource(Drawables.ic_pause);
        PlaybackAnimator.startFadeOut(playIcon);
        currentClipIndex = 0;
        videoView.setVideoPath(clips.get(0).getFile().getAbsolutePath());
        videoView.seekTo(clips.get(currentClipIndex).getStartTime());
        videoView.start();
        if (musicPlayer != null) {
            musicPlayer.seekTo(0);
            musicPlayer.start();
            rotateButton.startAnimation(PlaybackAnimator.createRotateAnimation());
        }
        refreshClipSelection();
    }

    private void refreshClipSelection() {
        for (int i = 0; i < clips.size(); i++) {
            clips.get(i).setSelected(i == currentClipIndex);
        }
        clipAdapter.notifyDataSetChanged();
    }

    /**
     * Sums each clip's trimmed length. Clips of 0–5000 ms and 2000–6000 ms give 9000 ms, shown as
     * 00:09. The time label goes back to 00:00, and the progress bar receives the clip list.
     */
    private void updateTotalDuration() {
        totalDuration = 0;
        for (ClipBean item : clips) {
            totalDuration += item.getEndTime() - item.getStartTime();
        }
        currentTimeText.setText("00:00");
        totalTimeText.setText(timeFormat.format(new Date(totalDuration)));
        progressBar.setClips(clips);
    }

    private void initViews() {
        clipList = findViewById(Ids.clip_list);
        currentTimeText = findViewById(Ids.current_time_tv);
        totalTimeText = findViewById(Ids.total_time_tv);
        progressBar = findViewById(Ids.progress_bar);
        playIcon = findViewById(Ids.play_iv);
        videoView = findViewById(Ids.video_view);
        exportView = findViewById(Ids.export_tv);
        backButton = findViewById(Ids.back_btn);
        rotateButton = findViewById(Ids.rotate_btn);
        toolbarLayout = findViewById(Ids.toolbar_layout);
        musicButton = findViewById(Ids.music_btn);
        collapseButton = findViewById(Ids.collapse_btn);
        volumeButton = findViewById(Ids.volume_btn);
        removeMusicButton = findViewById(Ids.remove_music_btn);
        helpButton = findViewById(Ids.help_btn);
        //初始化列表适配器
        clipList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        clipAdapter = new ClipAdapter(clips, this);
        clipList.setAdapter(clipAdapter);
        // VideoView delivers the prepared callback later on the main looper, so the listeners
        // attached right after this in onCreate are already in place for the first clip.
        restartPlayback();
    }

    private void setupListeners() {

        progressBar.setSeekListener(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            private void confirmExit(DialogInterface dialog, int which) {
                finish();
            }

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(EditorActivity.this)
                        .setMessage(Strings.exit_tip)
                        .setPositiveButton(Strings.confirm, (dialog, which) -> confirmExit(dialog, which))
                        .setNegativeButton(Strings.cancel, null)
                        .show();
            }
        });

        // Fires when a file plays to its natural end before the poller sees the end time, and
        // moves on the same way.
        videoView.setOnCompletionListener(mp -> onClipCompleted(mp));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // VideoView creates a new MediaPlayer for each file, and each new player starts at
                // full volume. So the mute is applied again on every prepare, and the latest
                // player is kept for the volume button. The poller is restarted only for the first
                // clip; removing pending runs first keeps just one loop alive when playback
                // restarts.
                if (!volumeOn) {
                    mp.setVolume(0, 0);
                }
                videoPlayer = mp;
                if (currentClipIndex == 0) {
                    handler.removeCallbacks(progressUpdater);
                    handler.postDelayed(progressUpdater, 100);
                }
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video toggles video and music together. When the index is past the
                // last clip, play restarts from the beginning instead of resuming.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    PlaybackAnimator.stopFadeOut();
                    //显示播放按钮
                    playIcon.setAlpha(1.0f);
                    playIcon.setImageResource(Drawables.ic_play);
                    //同步背景音乐
                    if (musicPlayer != null) {
                        musicPlayer.pause();
                        rotateButton.clearAnimation();
                    }
                } else {
                    if (currentClipIndex == clips.size()) {
                        restartPlayback();
                    } else {
                        videoView.start();
                        if (musicPlayer != null) {
                            musicPlayer.start();
                            rotateButton.startAnimation(PlaybackAnimator.createRotateAnimation());
                        }
                    }
                    playIcon.setImageResource(Drawables.ic_pause);
                    PlaybackAnimator.startFadeOut(playIcon);
                }
            }
        });

        exportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is 5 minutes plus 1 second, that is 301000 ms of trimmed timeline.
                if (totalDuration > (5 * 60 * 1000 + 1000)) {
                    Toast.makeText(EditorActivity.this, Strings.video_too_long, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The song is null when none was picked or it was removed. Each clip is copied
                // field by field, with its trim points.
                OpusBean opusBean = new OpusBean();
                opusBean.setSong(selectedSong);
                opusBean.setVolumeOn(volumeOn);
                List<OpusBean.OpusClip> opusClipList = new ArrayList<>();
                for (ClipBean clipBean : clips) {
                    OpusBean.OpusClip opusClip = new OpusBean.OpusClip();
                    opusClip.setFile(clipBean.getFile());
                    opusClip.setDuration(clipBean.getDuration());
                    opusClip.setStartTime(clipBean.getStartTime());
                    opusClip.setEndTime(clipBean.getEndTime());
                    opusClipList.add(opusClip);
                }
                opusBean.setClips(opusClipList);
                Intent intent = new Intent(EditorActivity.this, SaveActivity.class);
                intent.putExtra("SAVE_OPUS_BEAN", opusBean);
                // SaveActivity answers 200 on success, and onActivityResult then closes this
                // editor.
                startActivityForResult(intent, 1001);
            }
        });


        rotateButton.setOnClickListener(view -> showToolbar(view));

        musicButton.setOnClickListener(view -> openMusicPicker(view));

        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateButton.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
            }
        });

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a clip has been prepared there is no player to change, so the toggle is
                // ignored. Later clips get the mute from onPrepared.
                if (videoPlayer != null) {
                    volumeOn = !volumeOn;
                    if (volumeOn) {
                        volumeButton.setImageResource(Drawables.ic_volume_on);
                        videoPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        volumeButton.setImageResource(Drawables.ic_volume_off);
                        videoPlayer.setVolume(0f, 0f);
                    }
                }
            }
        });

        removeMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the song also releases its player, so later play and pause calls skip
                // music. callOnClick reuses the collapse handler to hide the toolbar.
                selectedSong = null;
                if (musicPlayer != null) {
                    musicPlayer.release();
                    musicPlayer = null;
                }
                rotateButton.clearAnimation();
                collapseButton.callOnClick();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(EditorActivity.this, Strings.help_tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onClipCompleted(MediaPlayer mediaPlayer) {
        LogUtils.log("---playNext-----");
        playNextClip();
    }


    private void showToolbar(View view) {
        rotateButton.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.VISIBLE);
    }

    private void openMusicPicker(View view) {
        Intent intent = new Intent(this, SelectLocalMusicActivity.class);
        // Request code 1000 sends the picked song to onActivityResult.
        startActivityForResult(intent, 1000);
        collapseButton.callOnClick();
    }


    /**
     * When a clip changes, the timeline total is recomputed and playback restarts from the first
     * clip.
     */
    @Override
    public void onClipChanged(ClipBean clipBean) {
        LogUtils.log(clipBean);
        updateTotalDuration();
        restartPlayback();
    }

    @Override
    public void resumePlayback() {
        // The video resumes only if it was stopped, but music starts whenever a player exists.
        if (!videoView.isPlaying()) {
            playIcon.setImageResource(Drawables.ic_pause);
            PlaybackAnimator.startFadeOut(playIcon);
            videoView.start();
        }
        if (musicPlayer != null) {
            musicPlayer.start();
            rotateButton.startAnimation(PlaybackAnimator.createRotateAnimation());
        }
        refreshClipSelection();
    }

    @Override
    public void pauseForSeek() {
        // Takes the same steps as pausePlayback: music is paused even when the video was already
        // stopped.
        if (videoView.isPlaying()) {
            videoView.pause();
            PlaybackAnimator.stopFadeOut();
            //显示播放按钮
            playIcon.setAlpha(1.0f);
            playIcon.setImageResource(Drawables.ic_play);
        }
        //同步背景音乐
        if (musicPlayer != null) {
            musicPlayer.pause();
            rotateButton.clearAnimation();
        }
    }

    @Override
    public void seekTo(int selectPos) {
        // Walks the clips and adds up their trimmed lengths until the running total reaches
        // selectPos. The in-clip target is startTime + (selectPos − length of earlier clips). With
        // clips 0–5000 ms and 2000–6000 ms, selectPos 7000 lands in the second clip at 2000 +
        // (7000 − 5000) = 4000 ms. A position beyond the total matches no clip and changes
        // nothing.
        int preDuration = 0;
        for (int i = 0; i < clips.size(); i++) {
            ClipBean clip = clips.get(i);
            int clipDuration = clip.getEndTime() - clip.getStartTime();
            preDuration += clipDuration;
            if (selectPos <= preDuration) {
                if (currentClipIndex != i) {
                    // Switching clips loads the file first; the seek below then applies to it.
                    currentClipIndex = i;
                    videoView.setVideoPath(clip.getFile().getAbsolutePath());
                }
                int pos = (preDuration - clipDuration) - selectPos;
                pos = clip.getStartTime() - pos;
                videoView.seekTo(pos);
                currentTimeText.setText(timeFormat.format(new Date(selectPos)));
                // Music follows the timeline position directly, because it runs from 0 at the
                // first clip's start.
                if (musicPlayer != null) {
                    musicPlayer.seekTo(selectPos);
                }
                break;
            }
        }
    }

    @Override
    public void pausePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            PlaybackAnimator.stopFadeOut();
            //显示播放按钮
            playIcon.setAlpha(1.0f);
            playIcon.setImageResource(Drawables.ic_play);
        }
        //同步背景音乐
        if (musicPlayer != null) {
            musicPlayer.pause();
            rotateButton.clearAnimation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 with result 200 carries the picked song. The new player is prepared
        // synchronously but not started; onResume, which follows this callback, restarts playback
        // with it from 0.
        if (requestCode == 1000 && resultCode == 200) {
            selectedSong = (SongBean) data.getSerializableExtra("SONG_BEAN");
            LogUtils.log(selectedSong);
            //音乐的播放
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }
            try {
                musicPlayer = new MediaPlayer();
                musicPlayer.setDataSource(selectedSong.getPath());
                musicPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // An unprepared player cannot start, so it is dropped and playback runs without music.
                musicPlayer.release();
                musicPlayer = null;
            }
        } else if (requestCode == 1001 && resultCode == 200) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music is paused here only if the video was playing.
        if (videoView.isPlaying()) {
            videoView.pause();
            PlaybackAnimator.stopFadeOut();
            //显示播放按钮
            playIcon.setAlpha(1.0f);
            playIcon.setImageResource(Drawables.ic_play);
            //同步背景音乐
            if (musicPlayer != null) {
                musicPlayer.pause();
                rotateButton.clearAnimation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts from the first clip every time, including right after onCreate has already
        // started it once. A paused position is not kept.
        restartPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poller so it no longer reschedules itself against this activity. The clip
        // players belong to the VideoView and are not released here.
        handler.removeCallbacks(progressUpdater);
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }
}
