package album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.activity.MediaActivity;
import com.bravetra.activity.RemoteShowPhotoActivity;
import com.bravetra.activity.RemoteShowVideoActivity;
import com.bravetra.activity.ShowPhotoActivity;
import com.bravetra.activity.ShowVideoActivity;
import com.core.app.base.AppContext;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import album.core.ViewIds;
import album.core.model.AlbumConfig;
import album.core.fragment.RemotePhotoFragment;
import album.core.model.VideoItem;
import album.video.adapter.LocalVideoAdapter;
import album.video.adapter.VideoItemType;
import album.video.ui.AlbumPageFragment;
import album.video.ui.LocalAlbumFragment;
import album.video.ui.RemoteAlbumFragment;
import stubs.drone.DroneSdCard;
import stubs.drone.StandInDrone;

/** The album screen on files the test writes, and the drone's pages from the stand-in drone. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * Milliseconds in one day, used to put a file three days back so it falls under its own date
     * header.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * A fresh temporary folder per test, removed afterwards, holds the card contents so drone
     * tests never see each other's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File storage;
    private File card;
    private StandInDrone drone;

    /**
     * FileProvider's static sCache map is emptied first so that nothing an earlier test's
     * application left there carries into this one.
     */
    @Before
    public void setUp() throws Exception {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // Local albums list this directory, so files written here show up on the local pages.
        storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        AppContext.storagePath = storage.getPath();
        card = tmp.newFolder("card");
        new File(card, "DCIM/VIDEO").mkdirs();
        new File(card, "DCIM/THUMB").mkdirs();
        DroneSdCard.root = card;
        drone = new StandInDrone(0, 0, 0).start();
        // The app finds the drone through this property, so it must be set after start() has bound
        // the port.
        System.setProperty("drone.port", String.valueOf(drone.tcpPort()));
        AppContext.host = "127.0.0.1";
        AppContext.context = RuntimeEnvironment.getApplication();
        // Locale and enabled are set in every test; localVideosListWithoutALocale then switches
        // enabled off.
        AlbumConfig.getInstance().setLocale(Locale.US).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Stopping the drone and clearing the property lets the next setUp bind and publish a
        // fresh port.
        drone.stop();
        System.clearProperty("drone.port");
    }

    @Test
    public void localVideosAreGroupedByDayNewestFirstWithSelection() throws Exception {
        // A fixed noon time keeps the file written one minute earlier on the same day, so the
        // grouping below never depends on when the test runs.
        long now = new GregorianCalendar(2024, 4, 10, 12, 0).getTimeInMillis();
        // Five files: a.mp4 and B.MOV on the same day (an upper-case extension still counts),
        // c.h264 three days earlier, a zero-byte mp4 and a text file that is not a video.
        write(storage, "a.mp4", now, "a");
        write(storage, "B.MOV", now - 60000, "b");
        write(storage, "c.h264", now - 3 * DAY, "c");
        File empty = write(storage, "empty.mp4", now, "");
        write(storage, "notes.txt", now, "x");

        MediaActivity activity = open(0);
        LocalAlbumFragment page = (LocalAlbumFragment) page(activity);
        RecyclerView grid = activity.findViewById(ViewIds.recyclerView);
        // The adapter starts empty and fills later, so the test waits instead of reading it right
        // after open.
        idleUntil(() -> grid.getAdapter().getItemCount() > 0);
        LocalVideoAdapter adapter = (LocalVideoAdapter) grid.getAdapter();
        int[] types = new int[adapter.getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        int date = VideoItemType.DATE, video = VideoItemType.VIDEO;
        // Header for the newest day, a and B, header for three days earlier, c; the empty file is
        // not listed and is deleted, and notes.txt is ignored.
        assertArrayEquals(new int[]{date, video, video, date, video}, types);
        assertFalse(empty.exists());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        // Date headers span the full row of 4 columns while each video takes one cell.
        assertEquals(4, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));

        // a tap opens the player on the files only, at the tapped one
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        // Position 4 is c.h264, the third video, so the player gets a list of 3 videos with no
        // headers and index 2.
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(ViewIds.THUMBNAIL).performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(3, ((List<?>) played.getSerializableExtra("ALBUM_LIST")).size());
        assertEquals(2, played.getIntExtra("NOW_INDEX", -1));

        // the host's select all selects the files, not the headers; share hands them on through the
        // file provider; delete asks, then removes them
        activity.findViewById(ViewIds.SELECT_BUTTON).performClick();
        activity.findViewById(ViewIds.SELECT_ALL_BUTTON).performClick();
        assertEquals(3, adapter.getSelectedItems().size());
        activity.findViewById(ViewIds.SHARE_BUTTON).performClick();
        // Share goes through a chooser, so the started intent carries the real
        // ACTION_SEND_MULTIPLE intent in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        // The URIs come from the app's file provider authority, which is why setUp empties the
        // provider cache.
        assertEquals("com.maginon.maginonairgps.fileprovider", uris.get(0).getAuthority());
        activity.findViewById(ViewIds.DELETE_BUTTON).performClick();
        confirm();
        idleUntil(() -> adapter.getItemCount() == 0);
        // Of the five files only notes.txt is left: the three videos were deleted here and the
        // empty one while loading.
        assertEquals(1, storage.list().length);
        // With the selection gone, deleteSelected only shows the toast and deletes nothing.
        page.deleteSelected();
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localVideosListWithoutALocale() throws Exception {
        // With the config disabled, one file still yields 2 items, a date header and the video.
        AlbumConfig.getInstance().setEnabled(false);
        write(storage, "a.mp4", System.currentTimeMillis(), "a");
        RecyclerView grid = open(0).findViewById(ViewIds.recyclerView);
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void dronePagesLoadMoreUntilTheLastPage() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 30; i++) {
            // Clips V00 to V29, each one second older than the last, so V00 is the newest and
            // comes first.
            write(new File(card, "DCIM/VIDEO"), String.format("V%02d.mp4", i), now - i * 1000, "clip " + i);
        }
        // Only V00 gets a thumbnail on the card; the test reads it back from the item's thumbnail
        // file.
        write(new File(card, "DCIM/THUMB"), "V00.jpg", now, "thumb");

        MediaActivity activity = open(2);
        SmartRefreshLayout refresh = activity.findViewById(ViewIds.refreshLayout);
        List<VideoItem> list = RemoteAlbumFragment.getVideoList();
        // The first page stops at 24 of the 30 clips.
        idleUntil(() -> list.size() == 24);
        // Remote paths are relative to the card root, with a leading slash.
        assertEquals("/DCIM/VIDEO/V00.mp4", list.get(0).getRemotePath());
        assertEquals("thumb", read(list.get(0).getThumbnailFile()));
        // Load-more is only tried once the first refresh has settled back to None.
        idleUntil(() -> refresh.getState() == RefreshState.None);
        // a page that failed to load is asked for again on the next load-more
        drone.stop();
        assertTrue(refresh.autoLoadMore());
        idleUntil(() -> refresh.getState() == RefreshState.None);
        drone = new StandInDrone(0, 0, 0).start();
        // The new drone is on another port, so the property must be updated before the retry.
        System.setProperty("drone.port", String.valueOf(drone.tcpPort()));
        assertTrue(refresh.autoLoadMore());
        // The retry asks for the same page again and brings the remaining 6 clips, 24 + 6 = 30.
        idleUntil(() -> list.size() == 30);
        idleUntil(() -> refresh.getState() == RefreshState.None);
        // After the last page, load-more can no longer start.
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void droneVideoDownloadsAndDeletingTheLastKeepsTheViewer() throws Exception {
        long now = System.currentTimeMillis();
        // V1 is one second newer than V2, so it is index 0 in the list.
        File first = write(new File(card, "DCIM/VIDEO"), "V1.mp4", now, "first clip");
        File last = write(new File(card, "DCIM/VIDEO"), "V2.mp4", now - 1000, "second clip");
        open(2);
        List<VideoItem> list = RemoteAlbumFragment.getVideoList();
        idleUntil(() -> list.size() == 2);

        // The viewer gets only an index; it works on the same static list the album filled, as the
        // asserts on list below show.
        RemoteShowVideoActivity viewer = Robolectric.buildActivity(RemoteShowVideoActivity.class,
                new Intent().putExtra("NOW_INDEX", 0)).setup().get();
        viewer.findViewById(ViewIds.DOWNLOAD_BUTTON).performClick();
        // swiped on while the download runs: the download still belongs to the first
        ((androidx.viewpager.widget.ViewPager) viewer.findViewById(ViewIds.VIEW_PAGER)).setCurrentItem(1);
        // Downloads land in local storage under the remote file's name.
        File copy = new File(storage, "V1.mp4");
        idleUntil(() -> list.get(0).isDownloaded());
        assertEquals("first clip", read(copy));
        // After the download the item points at the local copy, and only the item it was started
        // for is marked.
        assertEquals(copy, list.get(0).getFile());
        assertFalse(list.get(1).isDownloaded());

        // The viewer is on index 1 after the swipe, so this deletes V2 from the card.
        viewer.findViewById(ViewIds.DELETE_BUTTON).performClick();
        confirm();
        idleUntil(() -> list.size() == 1);
        assertFalse(last.exists());
        assertTrue(first.exists());
        // One video is still left, so the viewer stays open.
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void dronePhotosListAllAndTheViewerClosesAfterDeletingTheLast() throws Exception {
        File photos = new File(card, "DCIM/PHOTO");
        photos.mkdirs();
        // Photos live in DCIM/PHOTO with no thumb folder; the list's thumbnail file holds the
        // photo bytes themselves.
        File photo = write(photos, "P1.jpg", System.currentTimeMillis(), "photo bytes");
        open(3);
        List<VideoItem> list = RemotePhotoFragment.getPhotoList();
        idleUntil(() -> list.size() == 1);
        assertEquals("photo bytes", read(list.get(0).getThumbnailFile()));

        RemoteShowPhotoActivity viewer = Robolectric.buildActivity(RemoteShowPhotoActivity.class).setup().get();
        viewer.findViewById(ViewIds.DELETE_BUTTON).performClick();
        confirm();
        idleUntil(list::isEmpty);
        assertFalse(photo.exists());
        // Deleting the only photo leaves nothing to show, so the viewer finishes.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void dronePhotoRequestsKeepTheirPhotoAcrossASwipeAndTheViewerClosing() throws Exception {
        File photos = new File(card, "DCIM/PHOTO");
        photos.mkdirs();
        File first = write(photos, "P1.jpg", System.currentTimeMillis(), "first");
        File second = write(photos, "P2.jpg", System.currentTimeMillis() - 1000, "second");
        open(3);
        List<VideoItem> list = RemotePhotoFragment.getPhotoList();
        idleUntil(() -> list.size() == 2);
        // P2 is one second older, so it sits at index 1 and is the one expected to survive.
        VideoItem kept = list.get(1);

        // delete the first, swipe on before the answer, download the second, close the viewer
        ActivityController<RemoteShowPhotoActivity> viewer = Robolectric.buildActivity(RemoteShowPhotoActivity.class).setup();
        viewer.get().findViewById(ViewIds.DELETE_BUTTON).performClick();
        // Idling shows the confirmation dialog before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only one main-looper task runs, so the deletion's answer is still pending when the pager
        // moves on.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ((androidx.viewpager.widget.ViewPager) viewer.get().findViewById(ViewIds.VIEW_PAGER)).setCurrentItem(1);
        viewer.get().findViewById(ViewIds.DOWNLOAD_BUTTON).performClick();
        // The latest dialog is now the download progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        viewer.destroy();
        // Destroying the viewer dismisses the progress dialog while the download keeps running.
        assertFalse(progress.isShowing());
        idleUntil(kept::isDownloaded);
        // The pending deletion still removed P1 from the list although the pager had moved to P2.
        assertEquals(java.util.Collections.singletonList(kept), list);
        assertFalse(first.exists());
        assertTrue(second.exists());
    }

    @Test
    public void localPhotosOpenInTheViewerWhichDeletesAfterConfirm() throws Exception {
        long now = System.currentTimeMillis();
        File older = write(storage, "IMG_1.jpg", now - 1000, "jpeg 1");
        File newer = write(storage, "IMG_2.jpg", now, "jpeg 2");
        MediaActivity album = open(1);
        RecyclerView grid = album.findViewById(ViewIds.recyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        // Position 1 is the photo the viewer then titles IMG_1.jpg.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.THUMBNAIL).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();

        ShowPhotoActivity viewer = Robolectric.buildActivity(ShowPhotoActivity.class, intent).setup().get();
        assertEquals("IMG_1.jpg", ((TextView) viewer.findViewById(ViewIds.TITLE_TEXT)).getText().toString());
        viewer.findViewById(ViewIds.DELETE_BUTTON).performClick();
        confirm();
        assertFalse(older.exists());
        // One photo is still left after the first delete, so the viewer stays open; the second
        // delete empties it and it finishes.
        assertFalse(viewer.isFinishing());
        viewer.findViewById(ViewIds.DELETE_BUTTON).performClick();
        confirm();
        assertFalse(newer.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void failedRequestsReportFailure() throws Exception {
        // The drone is stopped before the album opens, so the first remote load fails.
        drone.stop();
        MediaActivity activity = open(2);
        SmartRefreshLayout refresh = activity.findViewById(ViewIds.refreshLayout);
        idleUntil(() -> !refresh.isRefreshing());
        assertTrue(RemoteAlbumFragment.getVideoList().isEmpty());
        // After the failed load the select button stays hidden.
        assertEquals(View.GONE, activity.findViewById(ViewIds.SELECT_BUTTON).getVisibility());
        ((RadioGroup) activity.findViewById(ViewIds.TABS)).check(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity) instanceof AlbumPageFragment);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.SELECT_BUTTON).getVisibility());
    }

    /**
     * setup() runs the activity to resumed; idling then runs whatever the first frame posted to
     * the main looper.
     */
    private MediaActivity open(int mediaType) {
        ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class,
                MediaActivity.createIntent(RuntimeEnvironment.getApplication(), mediaType)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Fragment page(MediaActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.PAGE_CONTAINER);
    }

    /**
     * The latest dialog may be an AppCompat or a framework AlertDialog, so both button paths are
     * needed.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Idling runs the work the confirm click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File write(File dir, String name, long time, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The modification time set here orders the files and decides their date group.
        f.setLastModified(time);
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Gives up after 10 s; each round moves the main-looper clock on 100 ms to run due tasks, then
     * sleeps 10 ms so background threads can progress.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
