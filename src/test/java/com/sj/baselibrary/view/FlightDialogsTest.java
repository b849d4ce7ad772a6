/*
 * Drives five flight-screen widgets through their public calls: the slide-to-confirm dialog, the
 * no-fly banner popup, the voltage bar's drawables, the music list, and where the angle view
 * places its marker. setUp gives each test a fresh activity whose content is an empty FrameLayout.
 * That layout anchors the popup and is the parent the views are attached to.
 */
package com.sj.baselibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.maginon.maginonairgps.R;
import com.sj.baselibrary.music.MusicPlayer;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.view.NoFlyZonePopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The flight screen's confirm dialog, no-fly banner, battery bar, music player and drone angle view. */
@RunWith(RobolectricTestRunner.class)
public class FlightDialogsTest {

    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Simulates a drag: down at x = 20, a move to x = to, and up there, all at y = 22 inside the
     * 44 px strip and with a single timestamp.
     */
    private static void slide(View view, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 22, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 22, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 22, 0));
    }

    @Test
    public void slidingToTheEndConfirms() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitleRes(R.string.return_title);
        dialog.setSlideTextRes(R.string.return_slide);
        int[] unlocks = {0};
        dialog.setOnUnlockListener(() -> {
            unlocks[0]++;
            dialog.dismissDialog();
        });
        dialog.showDialog();
        // The slider is taken from the dialog that showDialog opened, and it is given an explicit
        // 400 px width because no layout pass has run.
        SlideUnLockView slider = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_slide);
        slider.layout(0, 0, 400, 44);

        // Stopping halfway (200 of 400 px) doesn't unlock and leaves the dialog open; going to 400
        // calls the listener once, and the listener dismisses the dialog.
        slide(slider, 200);
        assertEquals(0, unlocks[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        slide(slider, 400);
        assertEquals(1, unlocks[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noFlyBannerShowsTheFlightStateAndCloses() {
        NoFlyZonePopup popup = new NoFlyZonePopup(activity);
        popup.showAt(root);
        // The in-flight state is set after the popup is shown, and the message must already
        // reflect it.
        popup.setInFlight(true);
        assertTrue(popup.isShowing());
        // The text is read from the latest popup window Robolectric recorded, which is the one
        // showAt opened.
        TextView message = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.message_tv);
        assertEquals(activity.getString(R.string.现在处于禁飞区中_飞行中), message.getText().toString());
        popup.dismiss();
        assertFalse(popup.isShowing());
        // the pulse stops with the banner
        assertFalse(((ValueAnimator) ReflectionHelpers.getField(popup, "colorAnimator")).isStarted());
    }

    @Test
    public void batteryBarTurnsLowAndThenLowPower() {
        // The same bar goes from progress 80 (normal) to 30 (low), and then showLowPowerDrawable
        // switches it at that progress.
        VoltageSeekBar bar = new VoltageSeekBar(activity, null);
        bar.setProgress(80);
        // The drawable is identified by the resource its Robolectric shadow says it was created
        // from.
        assertEquals(R.drawable.voltage_normal, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
        bar.setProgress(30);
        assertEquals(R.drawable.voltage_low, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
        bar.showLowPowerDrawable();
        assertEquals(R.drawable.voltage_low_power, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
    }

    @Test
    public void musicListsThePhonesAudioPlaysATapAndCloses() {
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, "Song");
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // The inserted row is the only audio the music player can find, so the list's first item
        // is "Song".
        Uri song = activity.getContentResolver().insert(base, row); // Robolectric's media provider
        // The shadow player needs media info for a data source before it can be prepared; here
        // that is a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, song), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, so the one the music player builds can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        MusicPlayer music = new MusicPlayer(activity);
        int[] closes = {0};
        music.setOnCloseListener(v -> closes[0]++);
        root.addView(music);
        ListView list = music.findViewById(R.id.music_list);
        assertEquals("Song", list.getAdapter().getItem(0));
        // The first tap plays the item, and tapping the same item again stops it and leaves the
        // player in the END state.
        list.performItemClick(null, 0, 0);
        assertTrue(players.get(0).isPlaying());
        list.performItemClick(null, 0, 0); // the same piece again stops it
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // The close button must call the close listener exactly once.
        music.findViewById(R.id.music_close).performClick();
        assertEquals(1, closes[0]);
    }

    @Test
    public void atFullDistanceTheDroneMarkerCentreSits10dpBelowTheRingTop() {
        DroneAngleView view = new DroneAngleView(activity, null);
        root.addView(view);
        for (int pass = 0; pass < 2; pass++) { // the first layout sets the scale, the second follows setDistance
            view.measure(View.MeasureSpec.makeMeasureSpec(142, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 142, 80);
            if (pass == 0) {
                // The distance is set between the passes, so the second layout positions the
                // marker for the full distance of 100.
                view.setDistance(100);
            }
        }
        View marker = view.findViewById(R.id.iv_drone);
        // The marker's centre is its y plus half its height, and it must sit 10 dp from the view's
        // top within half a pixel.
        assertEquals(ViewUtils.dp2px(activity, 10f), marker.getY() + marker.getHeight() / 2f, 0.5);
    }
}
