/*
 * Runs the export of an edited project and reports on it. The project arrives as an intent extra,
 * and Glide loads its first clip's file into the progress view. An ExportTask started shortly
 * after creation posts its results to the main-thread handler. The handler turns step-count,
 * progress, finish and error messages into a percentage, status text and buttons. Done returns
 * result 200 to the caller; close leaves without a result.
 */
package com.valdelix.videoeditor;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.videoeditor.bean.ExportProgress;
import com.valdelix.videoeditor.bean.OpusBean;
import com.valdelix.videoeditor.util.ExportTask;
import album.core.adapter.FileOpener;
import com.valdelix.videoeditor.widget.LoadingImageView;

import java.io.File;

public class SaveActivity extends AppCompatActivity {

    private LoadingImageView progressView;
    private TextView statusText;
    private ImageButton closeButton;
    private Button openButton;
    private Button doneButton;

    private int stepCount;
    private OpusBean opus;
    private String exportPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(Layouts.activity_save);

        opus = (OpusBean) getIntent().getSerializableExtra("SAVE_OPUS_BEAN");
        initViews();
        setupClickListeners();

        //开始保存操作
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The handler field is set up when the activity object is built, before onCreate,
                // so it can be passed to the task here. The task is started 300 ms after creation,
                // from the main thread's queue.
                new ExportTask(SaveActivity.this, opus, handler).export();
            }
        }, 300);
    }

    private void setupClickListeners() {

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // exportPath is set by the finish message, and this button becomes visible only
                // after that message.
                FileOpener.openFile(SaveActivity.this, new File(exportPath));
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result 200 makes EditorActivity close as well.
                setResult(200);
                finish();
            }
        });
    }

    private void initViews() {
        progressView = findViewById(Ids.loading_iv);
        statusText = findViewById(Ids.status_tv);
        closeButton = findViewById(Ids.back_btn);
        openButton = findViewById(Ids.open_btn);
        doneButton = findViewById(Ids.done_btn);

        closeButton.setVisibility(View.GONE);
        openButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);

        // The project must contain at least one clip.
        Glide.with(this).load(opus.getClips().get(0).getFile()).into(progressView);
    }

    // 9008: step count, 9002: finished, 9001: error, 9009: progress
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Cases that return leave the done button hidden; finish and error break out of the
            // switch to show it, so the user can leave in either case.
            switch (msg.what) {
                case 9008: {
                    stepCount = (int) msg.obj;
                    LogUtils.logTag("STEP_COUNT", stepCount);
                }
                return;
                case 9002: {
                    exportPath = (String) msg.obj;
                    LogUtils.log("---完成---");
                    progressView.setProgress(100);
                    statusText.setTextColor(Color.GRAY);
                    statusText.setText(Strings.save_success);
                    closeButton.setVisibility(View.VISIBLE);
                    openButton.setVisibility(View.VISIBLE);
                }
                break;
                case 9001: {
                    LogUtils.log("---错误---");
                    statusText.setTextColor(Color.RED);
                    statusText.setText(Strings.save_failed);
                    closeButton.setVisibility(View.VISIBLE);
                }
                break;
                case 9009: {
                    ExportProgress progress = (ExportProgress) msg.obj;
                    // A progress message needs the step count to have arrived first. Each step is
                    // an equal share of 100: with 4 steps, step 2 at 50 % gives 25 × 1 + 25 × 0.5
                    // = 37.5, shown as 37.
                    float singleStep = 100 / (float) stepCount;

                    int count = (int) (singleStep * (progress.getStep() - 1) + singleStep / 100f * progress.getProgress());
                    LogUtils.logArgs(progress.getStep(), progress.getStepInfo(), progress.getProgress(), count);
                    progressView.setProgress(count);
                }
                return;
                default:
                    return;
            }
            doneButton.setVisibility(View.VISIBLE);
        }
    };
}
