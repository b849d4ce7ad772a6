/*
 * Video player screen: onCreate reads the list and the start index from the intent, and play() is
 * the only path that changes the shown video, both at start and from the previous and next
 * buttons.
 */
package com.bravetra.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import album.core.LayoutIds;
import album.core.ViewIds;
import album.core.model.VideoItem;

import java.util.ArrayList;

/**
 * Plays the local videos of "ALBUM_LIST" from "NOW_INDEX"; previous and next page through the list.
 */
public class ShowVideoActivity extends AppCompatActivity {

    private ArrayList<VideoItem> videos;
    private int nowIndex;
    private VideoView videoView;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ACTIVITY_SHOW_VIDEO);
        // Unchecked cast; the list must not be null, because play() reads its size.
        videos = (ArrayList<VideoItem>) getIntent().getSerializableExtra("ALBUM_LIST");
        videoView = findViewById(ViewIds.VIDEO_VIEW);
        titleText = findViewById(ViewIds.TITLE_TEXT);
        findViewById(ViewIds.BACK_BUTTON).setOnClickListener(v -> finish());
        findViewById(ViewIds.PREVIOUS_BUTTON).setOnClickListener(v -> play(nowIndex - 1));
        findViewById(ViewIds.NEXT_BUTTON).setOnClickListener(v -> play(nowIndex + 1));
        play(getIntent().getIntExtra("NOW_INDEX", 0));
    }

    /** Plays the video at index; an index outside the list keeps the current one. */
    private void play(int index) {
        // The bounds check makes previous on the first video and next on the last do nothing; an
        // invalid start index shows nothing.
        if (index < 0 || index >= videos.size()) {
            return;
        }
        nowIndex = index;
        VideoItem item = videos.get(index);
        // E.g. the third of five videos, named clip.mp4, shows "clip.mp4  3/5".
        titleText.setText(String.format("%s  %s/%s", item.getFile().getName(), index + 1, videos.size()));
        videoView.setVideoPath(item.getFile().getAbsolutePath());
        videoView.start();
    }
}
