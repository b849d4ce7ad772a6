/*
 * Shows a full-screen pager over a list of local photos passed in the launch intent, starting at a
 * given index and showing the current file's name as the title. Tapping a page slides the top and
 * bottom bars in or out and fades photoView. The share, info and delete buttons all act on
 * currentPhoto, which the pager's scroll callback keeps on the visible page. Leaving by the back
 * button or by system back returns result code 102 to the caller.
 */
package com.bravetra.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import album.core.LayoutIds;
import album.core.StringIds;
import album.core.ViewIds;
import album.core.adapter.PhotoPagerAdapter;
import album.core.dialog.FileActionDialog;
import album.core.model.AlbumConfig;
import album.core.model.VideoItem;
import album.core.util.ShareHelper;

import com.core.app.base.BaseActivity;

import java.util.ArrayList;

public class ShowPhotoActivity extends BaseActivity {

    private ViewPager viewPager;
    private RelativeLayout topBar;
    private LinearLayout bottomBar;
    private ImageView backButton;
    private ImageView shareButton;
    private TextView titleText;
    private ImageView photoView;
    private ImageButton infoButton;
    private ImageButton deleteButton;

    /**
     * Pages over the photos list passed in the intent; created in bindViews.
     */
    private PhotoPagerAdapter adapter;
    private ArrayList<VideoItem> photos;
    /**
     * The photo whose name is shown in the title; share, info and delete act on it.
     */
    private VideoItem currentPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 国际化
        if (AlbumConfig.locale != null) {
            // Applies the configured locale before setContentView, so the layout and its strings
            // load in that language.
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = AlbumConfig.locale;
            resources.updateConfiguration(config, dm);
        }

        setContentView(LayoutIds.ACTIVITY_SHOW_PHOTO);
        Intent intent = getIntent();
        // The caller must put a serializable ArrayList of VideoItem under this key; the cast is
        // unchecked.
        photos = (ArrayList<VideoItem>) intent.getSerializableExtra("ALBUM_LIST");
        int nowIndex = intent.getIntExtra("NOW_INDEX", 0);
        // nowIndex must be a valid index into photos, because get throws otherwise; it defaults to
        // 0.
        currentPhoto = photos.get(nowIndex);

        // bindViews must run first, because bindListeners uses the views and the adapter it
        // creates.
        bindViews();
        bindListeners();
        titleText.setText(currentPhoto.getFile().getName());
        // Runs after the adapter is set, so the pager can move to the start page.
        viewPager.setCurrentItem(nowIndex);
    }

    private void bindViews() {
        viewPager = findViewById(ViewIds.VIEW_PAGER);
        topBar = findViewById(ViewIds.TOP_BAR);
        bottomBar = findViewById(ViewIds.BOTTOM_BAR);

        backButton = findViewById(ViewIds.BACK_BUTTON);
        shareButton = findViewById(ViewIds.SHARE_BUTTON);
        titleText = findViewById(ViewIds.TITLE_TEXT);
        photoView = findViewById(ViewIds.PHOTO_VIEW);
        infoButton = findViewById(ViewIds.INFO_BUTTON);
        deleteButton = findViewById(ViewIds.DELETE_BUTTON);

        adapter = new PhotoPagerAdapter(photos);
        viewPager.setAdapter(adapter);
    }

    /**
     * Registers the pager, adapter and button listeners; onCreate calls it after bindViews.
     */
    private void bindListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the leftmost visible page, so the title and currentPhoto
                // follow the pages as the user drags, not only when the swipe settles.
                currentPhoto = photos.get(position);
                String name = currentPhoto.getFile().getName();
                titleText.setText(name);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        adapter.setOnItemClickListener(new PhotoPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Shows the bars when the top bar is hidden and hides them when it is visible; the
                // top bar's state stands for both bars.
                toggleBars(topBar.getVisibility() != View.VISIBLE);
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so the back button also sets the result code.
                onBackPressed();
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(ShowPhotoActivity.this, currentPhoto.getFile());
            }
        });
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the file action dialog for the current photo's file, passing 1 as its
                // second argument.
                new FileActionDialog(ShowPhotoActivity.this, 1, currentPhoto.getFile()).show();
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShowPhotoActivity.this);
                builder.setMessage(StringIds.DELETE_MESSAGE);
                builder.setPositiveButton(StringIds.DELETE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the file from storage first; the adapter list changes only if
                        // that delete returns true.
                        if (currentPhoto.getFile().delete()) {
                            adapter.getItems().remove(currentPhoto);
                            // With photos left, the pager redraws; when the last one is removed,
                            // the screen closes.
                            if (adapter.getItems().size() > 0) {
                                adapter.notifyDataSetChanged();
                            } else {
                                finish();
                            }
                        } else {
                            // When the file could not be deleted, the photo stays in the list and
                            // a short literal toast is shown.
                            showToast("Fall!");
                        }

                    }
                });
                builder.setNegativeButton(StringIds.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sets result code 102 before finishing, on both the system back and the back button.
        setResult(102);
        finish();
    }

    /**
     * Slides the top bar from one bar-height above and the bottom bar from one bar-height below
     * when showing, and the reverse when hiding. At the same time it fades photoView in or out.
     */
    private void toggleBars(boolean show) {
        TranslateAnimation topAnimation, bottomAnimation;
        ObjectAnimator alphaAnimator;
        // Visibility is switched at the start, and the animations then play on the bars.
        if (show) {
            topAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f);
            bottomAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f);
            alphaAnimator = ObjectAnimator.ofFloat(photoView, "alpha", 0, 1);
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            topAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f);
            bottomAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f);
            alphaAnimator = ObjectAnimator.ofFloat(photoView, "alpha", 1, 0);
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }

        // The slides take 500 ms and the fade 300 ms, so the fade finishes before the bars stop
        // moving.
        topAnimation.setDuration(500);
        bottomAnimation.setDuration(500);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        topBar.startAnimation(topAnimation);
        bottomBar.startAnimation(bottomAnimation);
    }

}
