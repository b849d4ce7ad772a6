/*
 * Builds a list of the device's music from MediaStore and hands taps to MusicManager. The
 * adapter's titles and the uris list are filled together, so a row's position is also the index of
 * its content Uri. The list is rebuilt every time the view is attached to a window, and the close
 * button only runs the listener the caller sets.
 */
package com.sj.baselibrary.music;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.view.View;

import com.maginon.maginonairgps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's music (MediaStore) each time it is shown; a tap plays a piece or stops the
 * one playing. Playback goes on after the close button hides the list.
 */
public class MusicPlayer extends LinearLayout {

    private final ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter: index i holds the Uri of the title shown in row i.
     */
    private final List<Uri> uris = new ArrayList<>();

    public MusicPlayer(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_music_player, this);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.music_list);
        list.setEmptyView(findViewById(R.id.music_empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> MusicManager.toggle(uris.get(position)));
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        findViewById(R.id.music_close).setOnClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both lists are cleared together so their positions stay aligned.
        adapter.clear();
        uris.clear();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
        // Only rows flagged as music are read, sorted by title. A null cursor is allowed by
        // try-with-resources and ends the loop at once.
        try (Cursor cursor = getContext().getContentResolver().query(base, columns, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is _ID and column 1 is TITLE, in the projection's order; the id is
                // appended to the base Uri to address one piece.
                uris.add(ContentUris.withAppendedId(base, cursor.getLong(0)));
                adapter.add(cursor.getString(1));
            }
        }
    }
}
