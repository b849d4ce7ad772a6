/*
 * Builds the pick screen from one folder path passed as "STORAGE_PATH" (use createIntent). It
 * scans the folder once in onCreate, keeps every non-empty .mp4 in videos, and shows them in a
 * 3-column grid. The selected list holds the picks in the order they were tapped; each row's
 * number is its position in that list. Toggling a pick rebinds the whole grid, so every number is
 * recomputed.
 */
package com.valdelix.videoeditor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valdelix.macrochip.sj.gps.pro.videoEdit.VideoEditActivity;
import com.valdelix.videoeditor.bean.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the .mp4 videos of a folder, newest first; tapping picks a video (numbered in pick order)
 * or drops it. Next opens EditorActivity with the picks as "SELECTED". Cut / merge opens the
 * VideoEditActivity on the same folder.
 */
public class SelectActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate and never changed afterwards, so grid positions stay stable.
     */
    private final List<LocalMedia> videos = new ArrayList<>();
    /**
     * Pick order matters: it is the order EditorActivity receives. It is declared as ArrayList
     * because putExtra needs a Serializable list.
     */
    private final ArrayList<LocalMedia> selected = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public static Intent createIntent(Context context, String storagePath) {
        return new Intent(context, SelectActivity.class).putExtra("STORAGE_PATH", storagePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_select);
        // listFiles returns null when the path is not a readable directory; the list then stays
        // empty and the empty text shows.
        File[] files = new File(getIntent().getStringExtra("STORAGE_PATH")).listFiles();
        if (files != null) {
            // Sorting on lastModified with b before a puts the newest file first.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                // Folders, zero-length files and non-.mp4 names are skipped; the extension check
                // ignores case, so ".MP4" also passes.
                if (file.isFile() && file.length() > 0 && file.getName().toLowerCase().endsWith(".mp4")) {
                    videos.add(new LocalMedia(file));
                }
            }
        }
        findViewById(Ids.empty_tv).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(Ids.select_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(Layouts.item_select, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                LocalMedia media = videos.get(position);
                Glide.with(SelectActivity.this).load(media.getFile()).into((ImageView) holder.itemView.findViewById(Ids.thumb_iv));
                ((TextView) holder.itemView.findViewById(Ids.name_tv)).setText(media.getFile().getName());
                TextView indexText = holder.itemView.findViewById(Ids.index_tv);
                // indexOf and remove in toggle compare LocalMedia by instance, because LocalMedia
                // keeps Object's equals. This works because the picks are the same objects as
                // those in videos.
                int index = selected.indexOf(media);
                indexText.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
                // The shown number is 1-based: the third pick shows "3". If the first pick is
                // dropped, it shows "2".
                indexText.setText(String.valueOf(index + 1));
                // A new listener is set on every bind, so a recycled row always toggles the media
                // it currently shows.
                holder.itemView.setOnClickListener(v -> toggle(media));
            }

            @Override
            public int getItemCount() {
                return videos.size();
            }
        };
        list.setAdapter(adapter);

        findViewById(Ids.back_btn).setOnClickListener(v -> finish());
        findViewById(Ids.cut_merge_btn).setOnClickListener(v -> startActivity(new Intent(this, VideoEditActivity.class)));
        findViewById(Ids.next_btn).setOnClickListener(v -> {
            if (selected.isEmpty()) {
                Toast.makeText(this, Strings.select_none, Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(this, EditorActivity.class).putExtra("SELECTED", selected));
            }
        });
    }

    private void toggle(LocalMedia media) {
        if (!selected.remove(media)) {
            selected.add(media);
        }
        // A full refresh is needed because dropping one pick shifts the numbers of every later
        // pick.
        adapter.notifyDataSetChanged();
    }
}
