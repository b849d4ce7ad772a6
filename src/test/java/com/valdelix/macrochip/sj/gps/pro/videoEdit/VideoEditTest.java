/*
 * Runs VideoFfmpegUtils and VideoEditActivity on real clips made with ffmpeg under Robolectric,
 * and checks the messages a Recorder receives and the files that land in storage. setUp points the
 * static AppContext.storagePath and VideoFfmpegUtils.tempDir at fresh temporary folders before
 * every test, so file counts start at zero. tearDown restores the default locale. The activity
 * tests poll with waitFor, which advances the main looper and lets background work run until a
 * condition holds.
 */
package com.valdelix.macrochip.sj.gps.pro.videoEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.core.app.base.AppContext;
import com.maginon.maginonairgps.R;
import com.valdelix.videoeditor.Ffmpeg;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * next() returns messages in the order they were sent, so each assertion consumes exactly one
     * message, and a stray extra message would shift every assertion after it.
     */
    private final Ffmpeg.Recorder handler = new Ffmpeg.Recorder();
    private final Locale locale = Locale.getDefault();
    private File sources;

    @Before
    public void setUp() throws Exception {
        // Both paths are static and outlive a test, so they are set anew before each one.
        AppContext.storagePath = tmp.newFolder("storage").getPath();
        VideoFfmpegUtils.tempDir = tmp.newFolder("edit").getPath();
        sources = tmp.newFolder("sources");
    }

    @After
    public void tearDown() {
        // Locale.setDefault is JVM-wide; without this line the German locale would reach the tests
        // that run later.
        Locale.setDefault(locale);
    }

    /** Thumbnails for the trim bar, then the span between the markers cut to a new file; a German phone writes decimal commas. */
    @Test
    public void thumbnailsAndCutSpan() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        File video = Ffmpeg.video(sources, "a.mp4", 4, true);
        VideoFfmpegUtils.extractThumbnails(video, 4.0, handler);
        assertEquals(9001, handler.next().what);
        // Six thumbnails, thumbnail02.jpg to thumbnail07.jpg, go to tempDir; none reach storage,
        // as the one-file count after the cut shows.
        for (int i = 2; i <= 7; i++) {
            assertTrue(new File(VideoFfmpegUtils.tempDir, "thumbnail0" + i + ".jpg").exists());
        }
        // 1000 to 3000 ms is a 2 s span; the 0.1 s tolerance is one frame at the 10 fps
        // Ffmpeg.video writes.
        VideoFfmpegUtils.cutVideo(video, 1000, 3000, handler);
        assertEquals(9002, handler.next().what);
        File[] cut = new File(AppContext.storagePath).listFiles();
        assertEquals(1, cut.length);
        assertEquals(2.0, Ffmpeg.videoSeconds(cut[0]), 0.1);
    }

    /** Two picks joined in pick order; a second merge must not reuse the first merge's segments, nor a failed one, which says so. */
    @Test
    public void mergeTwice() throws Exception {
        File a = Ffmpeg.video(sources, "a.mp4", 2, true);
        File b = Ffmpeg.video(sources, "b.mp4", 1, true);
        VideoFfmpegUtils.mergeVideos(a, b, handler);
        assertEquals(9004, handler.next().what);
        Thread.sleep(1100); // output names are made to the second
        VideoFfmpegUtils.mergeVideos(b, b, handler);
        assertEquals(9004, handler.next().what);
        File[] merged = new File(AppContext.storagePath).listFiles();
        // Path order puts the first merge first: a (2 s) plus b (1 s) is 3 s, and b twice is 2 s,
        // not the first merge's 3 s.
        java.util.Arrays.sort(merged);
        assertEquals(2, merged.length);
        assertEquals(3.0, Ffmpeg.videoSeconds(merged[0]), 0.15);
        assertEquals(2.0, Ffmpeg.videoSeconds(merged[1]), 0.15);
        // A fresh second again, so any output of the failed merge could not overwrite the second
        // merge's file and hide inside the count of 2.
        Thread.sleep(1100);
        VideoFfmpegUtils.mergeVideos(new File(sources, "gone.mp4"), a, handler);
        assertEquals(9003, handler.next().what);
        assertEquals(2, new File(AppContext.storagePath).listFiles().length);
    }

    /** The editor lists the stored videos; picking two merges them into a new file, which the list then shows. */
    @Test
    public void pickTwoMerges() throws Exception {
        File storage = new File(AppContext.storagePath);
        Ffmpeg.video(storage, "a.mp4", 2, true);
        Ffmpeg.video(storage, "b.mp4", 1, true);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.video_rv);
        // Rows exist only once the list has loaded; before that, findViewHolderForAdapterPosition
        // gives null.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_iv).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_iv).performClick();
        // The third item is the merge output written to storage.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("合并完成！", ShadowToast.getTextOfLatestToast());
    }

    /** One pick previews the clip: the trim bar gets its thumbnails, and its end label the clip's length in any time zone. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the JPEG thumbnails
    public void pickOneShowsTrimBar() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // At UTC+05:30, 4000 ms formatted as a clock time with mm:ss would read 30:04, so the
        // expected 00:04 shows the label does not depend on the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            File clip = Ffmpeg.video(new File(AppContext.storagePath), "a.mp4", 4, true);
            VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.video_rv);
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_iv).performClick();
            // the host's player has the clip ready
            ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_vv));
            assertEquals(Uri.fromFile(clip).toString(), video.getVideoURIString());
            // The shadow player never prepares by itself, so the test sets the 4000 ms length and
            // fires the listener the activity registered.
            video.setDuration(4000);
            video.getOnPreparedListener().onPrepared(null);
            ImageView last = activity.findViewById(R.id.thumbnail6_iv);
            waitFor(() -> last.getDrawable() != null);
            assertEquals("00:04", ((TextView) activity.findViewById(R.id.right_tv)).getText().toString());
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round. Each round advances the looper clock by 100
        // ms and sleeps 50 ms so ffmpeg and other threads can progress. It gives up after 600
        // rounds, about 30 s of real time.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // A timeout fails here rather than returning quietly.
        assertTrue(done.getAsBoolean());
    }
}
