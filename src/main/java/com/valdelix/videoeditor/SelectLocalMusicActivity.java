/*
 * Queries the media store once in onCreate for audio flagged as music, sorted by title. It then
 * builds a parallel list of "title  mm:ss" strings for a simple ListView. Because rows and songs
 * are filled in the same order, a tapped position indexes songs directly. That song is sent back
 * to the caller with result code 200 under "SONG_BEAN".
 */
package com.valdelix.videoeditor;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.valdelix.videoeditor.bean.SongBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lists the music on the phone (the media store's audio marked as music). Tapping a song returns
 * it as "SONG_BEAN" with result 200.
 */
public class SelectLocalMusicActivity extends AppCompatActivity {

    private final List<SongBean> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_select_music);
        // The projection order fixes the cursor columns used below: 0 title, 1 file path, 2
        // duration in ms.
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            // A null cursor from the query adds no songs and leads to the empty text.
            while (cursor != null && cursor.moveToNext()) {
                songs.add(new SongBean(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // Formatting in UTC keeps the local time zone from shifting a duration; 185,000 ms shows
        // as "03:05".
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<String> rows = new ArrayList<>();
        for (SongBean song : songs) {
            rows.add(song.getName() + "  " + timeFormat.format(new Date(song.getDuration())));
        }
        findViewById(Ids.empty_tv).setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = findViewById(Ids.music_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Back returns without setting a result, so the caller sees its default result code
            // rather than 200.
            setResult(200, new Intent().putExtra("SONG_BEAN", songs.get(position)));
            finish();
        });
        findViewById(Ids.back_btn).setOnClickListener(v -> finish());
    }
}
