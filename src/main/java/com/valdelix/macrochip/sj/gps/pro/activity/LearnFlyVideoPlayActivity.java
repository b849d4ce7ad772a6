/*
 * Plays a bundled raw video resource whose ID arrives in the launching intent under "RAW_RES_ID",
 * with standard media controls and a back button that closes the screen. onCreate binds the
 * VideoView, reads the ID and starts playback immediately.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.maginon.maginonairgps.R;

import com.core.app.base.BaseActivity;

public class LearnFlyVideoPlayActivity extends BaseActivity {

    @BindView(R.id.play_vv)
    VideoView playVv;

    private int rawResId;

    private void playVideo() {
        MediaController mediaController = new MediaController(getContext());
        mediaController.setAnchorView(playVv);
        playVv.setMediaController(mediaController);
        String path = "android.resource://" + getPackageName() + "/" + rawResId;
        playVv.setVideoURI(Uri.parse(path));
        playVv.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_learn_fly_video_play);
        // Must precede playVideo, which dereferences playVv.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent; playVideo still runs and builds its URI with
        // that value.
        rawResId = intent.getIntExtra("RAW_RES_ID", 0);
        playVideo();
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
