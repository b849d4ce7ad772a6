/*
 * One screen with two modes, a file list and a text view, swapped by toggling visibility instead
 * of opening another screen. loadLogFiles fetches the files from FileLogger and builds the list
 * rows from them. Item taps and delete-all both index into the same cached array, so the list and
 * the array must always be rebuilt together. Back first leaves the text view and only then closes
 * the activity.
 */
package com.valdelix.baselibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.FileLogger;

import java.io.File;

/**
 * Lists FileLogger's log files, newest first; a tap shows that file's text, and back returns to
 * the list. Delete-all is offered only when ConfigureInfo.LOG_SHOW_DELETE_ALL is set.
 */
public class LogListActivity extends AppCompatActivity {

    private ListView logListView;
    private View logTextLayout;
    private TextView logTextView;
    /**
     * Kept in the same order as the adapter's rows, so a row position is an index into this array.
     */
    private File[] logFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_list);
        logListView = findViewById(R.id.log_lv);
        logTextLayout = findViewById(R.id.log_text_layout);
        logTextView = findViewById(R.id.log_text_tv);

        findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
        View deleteAllButton = findViewById(R.id.delete_all_btn);
        deleteAllButton.setVisibility(ConfigureInfo.LOG_SHOW_DELETE_ALL ? View.VISIBLE : View.GONE);
        deleteAllButton.setOnClickListener(v -> {
            for (File file : logFiles) {
                file.delete();
            }
            // Reloading rebuilds the list, so rows for deleted files disappear.
            loadLogFiles();
        });
        logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the file's text at tap time, so it shows what the file holds now, not what
                // it held when the list was built.
                logTextView.setText(FileLogger.readLogFile(logFiles[position]));
                logListView.setVisibility(View.GONE);
                logTextLayout.setVisibility(View.VISIBLE);
            }
        });
        // Runs after the listeners are set; both of them read logFiles, which this call fills.
        loadLogFiles();
    }

    private void loadLogFiles() {
        logFiles = FileLogger.getLogFiles();
        String[] names = new String[logFiles.length];
        for (int i = 0; i < logFiles.length; i++) {
            names[i] = logFiles[i].getName();
        }
        logListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onBackPressed() {
        if (logTextLayout.getVisibility() == View.VISIBLE) {
            logTextLayout.setVisibility(View.GONE);
            logListView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
