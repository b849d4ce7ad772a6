/*
 * Drives the editor's screens under Robolectric: SelectActivity's picker, EditorActivity's
 * timeline, trimming, seeking and song, ExportTask's cut-and-join export, and SaveActivity's
 * progress screen. setUp makes a fresh storage folder and points the static AppContext.storagePath
 * at it, so output counts and parent-folder checks see only this test's files. The editor reads
 * clip lengths from ShadowMediaMetadataRetriever, while ExportTask runs ffmpeg on clips made by
 * Ffmpeg.video and reports to a Recorder. idle and row run the main looper's posted work so rows
 * are laid out before they are looked up.
 */
package com.valdelix.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.core.app.base.AppContext;
import com.valdelix.macrochip.sj.gps.pro.videoEdit.VideoEditActivity;
import com.valdelix.videoeditor.bean.ExportProgress;
import com.valdelix.videoeditor.bean.LocalMedia;
import com.valdelix.videoeditor.bean.OpusBean;
import com.valdelix.videoeditor.bean.SongBean;
import com.valdelix.videoeditor.util.ExportTask;
import com.valdelix.videoeditor.widget.LoadingImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = tmp.newFolder("storage");
        AppContext.storagePath = dir.getPath();
    }

    /**
     * Runs whatever the main looper has due within the next 100 ms of its clock, such as work
     * posted by clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Lays out first, because rows change after clicks and data updates; a position that is off
     * screen still gives null, and so a NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Start and end are milliseconds into the file; for example, 500 to 2500 makes a 2 s cut.
     */
    private static OpusBean.OpusClip clip(File file, int start, int end) {
        OpusBean.OpusClip clip = new OpusBean.OpusClip();
        clip.setFile(file);
        clip.setStartTime(start);
        clip.setEndTime(end);
        return clip;
    }

    /** The picker: nothing picked says so, picks go to the editor in pick order, cut / merge opens the other editor. */
    @Test
    public void pickerOpensEditorWithPicksInOrder() throws Exception {
        File older = new File(dir, "a.mp4");
        File newer = new File(dir, "b.MP4");
        // Each file holds one byte. The list count of 2 shows that c.jpg is left out and that
        // b.MP4 is kept despite its upper-case extension.
        for (File file : Arrays.asList(older, newer, new File(dir, "c.jpg"))) {
            try (FileWriter writer = new FileWriter(file)) {
                writer.write("x");
            }
        }
        // 1000000 ms after the epoch, so a.mp4 is older than b.MP4, which was written just now.
        older.setLastModified(1000000);
        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class, SelectActivity.createIntent(context, dir.getPath())).setup().get();
        activity.findViewById(Ids.cut_merge_btn).performClick();
        // getNextStartedActivity removes the intent it returns, so the assertNull below sees only
        // what the next_btn click started.
        assertEquals(VideoEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(Ids.next_btn).performClick();
        assertEquals(activity.getString(Strings.select_none), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        RecyclerView list = activity.findViewById(Ids.select_list);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick(); // newest first: the older file is second
        row(list, 0).performClick();
        // Row 0 was picked second, so it shows pick number 2 rather than its list position.
        assertEquals("2", ((TextView) row(list, 0).findViewById(Ids.index_tv)).getText().toString());
        activity.findViewById(Ids.next_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        List<LocalMedia> picks = (List<LocalMedia>) next.getSerializableExtra("SELECTED");
        // Picks travel in pick order, older file first, although the list shows the newer file
        // first.
        assertEquals(Arrays.asList(older, newer), Arrays.asList(picks.get(0).getFile(), picks.get(1).getFile()));
    }

    /** Over 301 s of trimmed clips is refused; dragging a clip's end handle trims it (never under 1 s) and export then goes. Times show alike in every zone. */
    @Test
    public void trimBringsExportUnderLimit() {
        TimeZone zone = TimeZone.getDefault();
        // At +05:30, a time formatted as a clock time would shift; for example, 350 s would read
        // 35:50 instead of 05:50.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            trimAndExport();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void trimAndExport() {
        File a = new File(dir, "a.mp4");
        File b = new File(dir, "b.mp4");
        // 150000 ms plus 200000 ms is 350 s, shown as 05:50, which is over the 301 s limit.
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "150000");
        ShadowMediaMetadataRetriever.addMetadata(b.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
        Intent intent = new Intent(context, EditorActivity.class)
                .putExtra("SELECTED", new ArrayList<>(Arrays.asList(new LocalMedia(a), new LocalMedia(b))));
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        TextView total = activity.findViewById(Ids.total_time_tv);
        assertEquals("05:50", total.getText().toString());
        activity.findViewById(Ids.export_tv).performClick();
        assertEquals(activity.getString(Strings.video_too_long), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        View item = row(activity.findViewById(Ids.clip_list), 1);
        // Touches land two pixels above the row's bottom edge. A down at the right edge grabs b's
        // end handle, and the move to x 0 asks for a zero-length clip, which stops at the 1 s
        // floor.
        float w = item.getWidth();
        float y = item.getHeight() - 2;
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 1, y, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
        assertEquals("1.0s", ((TextView) item.findViewById(Ids.duration_tv)).getText().toString());
        // Releasing at half the width sets the end to half of b's 200 s, that is 100000 ms, so the
        // total becomes 150 + 100 = 250 s, shown as 04:10, which is under the limit.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w / 2, y, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w / 2, y, 0));
        assertEquals("04:10", total.getText().toString());

        activity.findViewById(Ids.export_tv).performClick();
        Intent save = shadowOf(activity).getNextStartedActivity();
        OpusBean opus = (OpusBean) save.getSerializableExtra("SAVE_OPUS_BEAN");
        assertEquals(150000, opus.getClips().get(0).getEndTime());
        assertEquals(0, opus.getClips().get(1).getStartTime());
        assertEquals(100000, opus.getClips().get(1).getEndTime());
        assertTrue(opus.isVolumeOn());
    }

    /** A seek into the next clip starts at the picked time; a song that won't open is dropped; leaving releases the song and stops polling. */
    @Test
    public void seekSongsAndLeave() throws Exception {
        File a = new File(dir, "a.mp4");
        File b = new File(dir, "b.mp4");
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(b.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected in creation order. As the assertions
        // below count them, index 0 is the song that failed to open and index 1 is the good one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // a call in a wrong state fails, as on a phone
            players.add(shadow);
        });
        Intent intent = new Intent(context, EditorActivity.class)
                .putExtra("SELECTED", new ArrayList<>(Arrays.asList(new LocalMedia(a), new LocalMedia(b))));
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        EditorActivity activity = controller.get();
        VideoView video = activity.findViewById(Ids.video_view);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // 4000 ms on a 3000 + 2000 ms timeline falls 1000 ms into b, so the player switches to b's
        // path and seeks to 1000.
        activity.seekTo(4000);
        assertEquals(b.getPath(), shadowOf(video).getVideoPath());
        assertEquals(1000, video.getCurrentPosition());

        // setDataSource on /bad.mp3 throws IOException; /good.mp3 opens with a length of 5000 ms.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/bad.mp3"), new IOException("unsupported"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/good.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        for (String song : new String[]{"/bad.mp3", "/good.mp3"}) {
            // The activity is paused while a song picker would be in front, so each result arrives
            // between pause and resume, as it would on a device.
            controller.pause();
            activity.onActivityResult(1000, 200, new Intent().putExtra("SONG_BEAN", new SongBean("song", song, 5000)));
            controller.resume();
        }
        // With ASSERT behaviour, any call made in a wrong state, including while the bad song is
        // dropped, would already have failed the test.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        // Both private fields are read by name, so renaming handler or progressUpdater breaks this
        // test; Handler.hasCallbacks needs API 29 or later.
        Handler handler = ReflectionHelpers.getField(activity, "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(activity, "progressUpdater")));
    }

    /** Each clip cut, then joined: 9008 steps, 9009 per step in order up to 100, 9002 the file, here without sound. */
    @Test
    public void exportMutedClips() throws Exception {
        // The sources sit in the temp root, not in storage, so the parent-folder check can only
        // match the export's output.
        File a = Ffmpeg.video(tmp.getRoot(), "a.mp4", 3, true);
        File b = Ffmpeg.video(tmp.getRoot(), "b.mp4", 2, true);
        OpusBean opus = new OpusBean();
        opus.setClips(Arrays.asList(clip(a, 500, 2500), clip(b, 0, 1000)));
        Ffmpeg.Recorder handler = new Ffmpeg.Recorder();
        new ExportTask(context, opus, handler).export();
        Message msg = handler.next();
        assertEquals(9008, msg.what);
        // Two clips give three steps: one cut for each clip, then the join.
        assertEquals(3, msg.obj);
        List<Integer> finished = new ArrayList<>();
        int step = 1;
        // Reads up to the first message that is not 9009. Steps must never go back, and each step
        // must reach 100 exactly once, or finished would differ from 1, 2, 3.
        while ((msg = handler.next()).what == 9009) {
            ExportProgress progress = (ExportProgress) msg.obj;
            assertTrue(progress.getStep() >= step);
            step = progress.getStep();
            if (progress.getProgress() == 100) {
                finished.add(step);
            }
        }
        assertEquals(Arrays.asList(1, 2, 3), finished);
        assertEquals(9002, msg.what);
        File out = new File((String) msg.obj);
        assertEquals(dir, out.getParentFile());
        // The cuts of 2000 ms and 1000 ms add up to the expected 3 s.
        assertEquals(3.0, Ffmpeg.videoSeconds(out), 0.15);
        // Both sources carry a tone, yet the output has none when the volume flag is left as new
        // OpusBean() sets it.
        assertFalse(Ffmpeg.hasAudio(out));

        // The same Recorder is reused, so the first export must have sent nothing after 9002. An
        // export with a missing source still sends 9008 and then 9001.
        opus.setClips(Arrays.asList(clip(new File(dir, "gone.mp4"), 0, 1000)));
        new ExportTask(context, opus, handler).export();
        assertEquals(9008, handler.next().what);
        assertEquals(9001, handler.next().what);
    }

    /** The save screen runs the export and shows it done; a step's progress is its share of the whole. */
    @Test
    public void saveScreenShowsExport() throws Exception {
        OpusBean opus = new OpusBean();
        opus.setVolumeOn(true);
        opus.setClips(Arrays.asList(clip(Ffmpeg.video(tmp.getRoot(), "a.mp4", 1, true), 0, 1000)));
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class,
                new Intent(context, SaveActivity.class).putExtra("SAVE_OPUS_BEAN", opus)).setup().get();
        View done = activity.findViewById(Ids.done_btn);
        // Polls the way waitFor does, but with no final assertion; a timeout shows up as failures
        // in the assertions below.
        for (int i = 0; i < 600 && done.getVisibility() != View.VISIBLE; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(activity.getString(Strings.save_success), ((TextView) activity.findViewById(Ids.status_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(Ids.open_btn).getVisibility());
        assertEquals(1, dir.listFiles().length);

        LoadingImageView progressView = activity.findViewById(Ids.loading_iv);
        Handler handler = ReflectionHelpers.getField(activity, "handler");
        // Messages are injected after the real export has finished. Step 3 of 4 at 50 % gives (2 ×
        // 100 + 50) / 4 = 62.5, which the view keeps as 62.
        handler.obtainMessage(9008, 4).sendToTarget();
        handler.obtainMessage(9009, new ExportProgress(3, "cut", 50)).sendToTarget();
        idle();
        assertEquals(62, (int) ReflectionHelpers.getField(progressView, "progress"));

        done.performClick();
        assertEquals(200, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
