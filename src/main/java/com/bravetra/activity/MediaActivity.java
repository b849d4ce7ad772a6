/*
 * Tab-driven album screen: onCreate builds one radio button per title in the tabs string array,
 * with an id of index plus one, and each checked change replaces the container with a freshly
 * built page for that index. The select all, delete and share buttons cast the current page to
 * AlbumPageFragment. That is why the select button is shown only for such pages, and the other
 * action buttons stay hidden until selecting starts.
 */
package com.bravetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.core.app.base.AppContext;

import album.core.LayoutIds;
import album.core.StringIds;
import album.core.ViewIds;
import album.core.fragment.LocalPhotoFragment;
import album.core.fragment.RemotePhotoFragment;
import album.core.model.AlbumConfig;
import album.video.ui.AlbumPageFragment;
import album.video.ui.LocalAlbumFragment;
import album.video.ui.RemoteAlbumFragment;

/**
 * The album: local videos, local photos, the drone's videos and the drone's photos, one page at a
 * time. mediaType is the page that opens first. On the local pages the select button shows the
 * select all, delete and share actions, which act on the page's selection.
 */
public class MediaActivity extends AppCompatActivity {

    private static final String MEDIA_TYPE = "MEDIA_TYPE";

    private Fragment page;
    private CheckBox selectButton;
    private CheckBox selectAllButton;
    private View deleteButton;
    private View shareButton;

    /**
     * mediaType is the page index, 0 to 3, in the order of showPage's array.
     */
    public static Intent createIntent(Context context, int mediaType) {
        return new Intent(context, MediaActivity.class).putExtra(MEDIA_TYPE, mediaType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any page exists, so the album pages see the app's storage path.
        AlbumConfig.storagePath = AppContext.storagePath;
        setContentView(LayoutIds.ACTIVITY_MEDIA);
        findViewById(ViewIds.BACK_BUTTON).setOnClickListener(v -> finish());
        selectButton = findViewById(ViewIds.SELECT_BUTTON);
        selectAllButton = findViewById(ViewIds.SELECT_ALL_BUTTON);
        deleteButton = findViewById(ViewIds.DELETE_BUTTON);
        shareButton = findViewById(ViewIds.SHARE_BUTTON);
        selectButton.setOnClickListener(v -> {
            setSelecting(selectButton.isChecked());
            // Leaving select mode also clears the page's selection.
            if (!selectButton.isChecked()) {
                ((AlbumPageFragment) page).selectAll(false);
            }
        });
        selectAllButton.setOnClickListener(v -> ((AlbumPageFragment) page).selectAll(selectAllButton.isChecked()));
        deleteButton.setOnClickListener(v -> ((AlbumPageFragment) page).deleteSelected());
        shareButton.setOnClickListener(v -> ((AlbumPageFragment) page).shareSelected());

        RadioGroup tabs = findViewById(ViewIds.TABS);
        String[] titles = getResources().getStringArray(StringIds.TABS);
        for (int i = 0; i < titles.length; i++) {
            RadioButton tab = new RadioButton(this);
            // Ids start at 1 and the listener subtracts 1, so tab i shows page i.
            tab.setId(i + 1);
            tab.setText(titles[i]);
            tabs.addView(tab);
        }
        tabs.setOnCheckedChangeListener((group, checkedId) -> showPage(checkedId - 1));
        // Checking after the listener is set shows the first page; e.g. mediaType 2 checks id 3
        // and shows RemoteAlbumFragment.
        tabs.check(getIntent().getIntExtra(MEDIA_TYPE, 0) + 1);
    }

    private void showPage(int index) {
        // All four pages are built each time but only the chosen one is kept; index must be 0 to
        // 3, since titles past the fourth or a mediaType above 3 have no page.
        Fragment[] pages = {new LocalAlbumFragment(), new LocalPhotoFragment(), new RemoteAlbumFragment(), new RemotePhotoFragment()};
        page = pages[index];
        getSupportFragmentManager().beginTransaction().replace(ViewIds.PAGE_CONTAINER, page).commit();
        // Every page change leaves select mode.
        selectButton.setChecked(false);
        selectButton.setVisibility(page instanceof AlbumPageFragment ? View.VISIBLE : View.GONE);
        setSelecting(false);
    }

    private void setSelecting(boolean selecting) {
        int visibility = selecting ? View.VISIBLE : View.GONE;
        selectAllButton.setVisibility(visibility);
        deleteButton.setVisibility(visibility);
        shareButton.setVisibility(visibility);
        // Unticks select all whenever the actions show or hide, so select all never starts out
        // checked.
        selectAllButton.setChecked(false);
    }
}
