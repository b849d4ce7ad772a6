/*
 * Every operation goes through execute, which queues work on one lazily made background thread,
 * and post, which delivers a result on the main thread only if release hasn't run since the work
 * was queued. request does the socket exchange and streams the answer into a sink; text, fetch,
 * list, download and delete build on it.
 */
package album.core.util;

import android.os.Handler;
import android.os.Looper;

import com.core.app.base.AppContext;

import album.core.callback.VideoLoadCallbacks;
import album.core.model.VideoItem;
import album.video.adapter.VideoItemType;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The drone's SD card over the link. A request opens a connection to the drone's TCP port (as the
 * control link: AppContext.host, system property drone.port, 8888) and starts like the photo
 * request (bytes 0..9), then a command twice, the argument's length and the argument (UTF-8). The
 * answer is framed like the photo: 0xFF 0xFF, a 4-byte length, low byte first (-1: refused), and
 * that many bytes.
 * Requests run one at a time off the main thread; results come back on the main thread.
 */
final class RemoteFiles {

    static final int COUNT = 0x21;
    static final int LIST = 0x22;
    static final int SEND = 0x23;
    static final int DELETE = 0x24;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService executor;
    /**
     * release bumps this value and post compares against it; it is volatile because the main
     * thread and the request thread both read it.
     */
    private static volatile int generation;

    interface Task {
        void run(int generation) throws IOException;
    }

    interface Progress {
        void onProgress(int percent);
    }

    private RemoteFiles() {
    }

    /**
     * This is synchronized with release so the two can't interleave; after release, the next
     * execute makes a fresh executor.
     */
    static synchronized void execute(final Task task, final Runnable onFailure) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // The generation is captured on the caller's thread, so a release between queueing and
        // running still drops this task's results.
        final int current = generation;
        executor.execute(() -> {
            try {
                task.run(current);
            } catch (IOException | RuntimeException e) {
                post(current, onFailure);
            }
        });
    }

    /** Runs r on the main thread unless release() came in between. */
    static void post(final int taskGeneration, final Runnable r) {
        mainHandler.post(() -> {
            if (taskGeneration == generation) {
                r.run();
            }
        });
    }

    /** Drops pending requests; their callbacks no longer run. */
    static synchronized void release() {
        generation++;
        if (executor != null) {
            // shutdownNow interrupts the running task and discards queued ones. A result that is
            // still posted later is dropped by the generation check.
            executor.shutdownNow();
            executor = null;
        }
    }

    static String text(int command, String argument) throws IOException {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        request(command, argument, answer, null);
        return answer.toString("UTF-8");
    }

    static void request(int command, String argument, OutputStream sink, Progress progress)
            throws IOException {
        try (Socket socket = new Socket()) {
            // Connect waits at most 3000 ms and each read at most 6000 ms, so a silent drone ends
            // in a SocketTimeoutException, which is an IOException.
            socket.connect(new InetSocketAddress(AppContext.host, Integer.getInteger("drone.port", 8888)), 3000);
            socket.setSoTimeout(6000);
            byte[] arg = argument.getBytes("UTF-8");
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, (byte) command, (byte) command, (byte) arg.length});
            out.write(arg);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            if (in.readUnsignedShort() != 0xFFFF) {
                throw new IOException("not an answer");
            }
            // readInt is big-endian, so reversing gives the low-byte-first length: bytes 10 00 00
            // 00 read as 0x10000000 and become 16.
            int total = Integer.reverseBytes(in.readInt());
            if (total < 0) {
                throw new IOException("refused");
            }
            byte[] buffer = new byte[8192];
            int received = 0;
            while (received < total) {
                int n = in.read(buffer, 0, Math.min(buffer.length, total - received));
                if (n < 0) {
                    throw new EOFException();
                }
                sink.write(buffer, 0, n);
                received += n;
                if (progress != null) {
                    // Long arithmetic keeps received*100 from overflowing past about 21 MB; 8192
                    // of 20000 bytes gives 40. A zero-length answer skips the loop, so there is no
                    // division by zero.
                    progress.onProgress((int) (received * 100L / total));
                }
            }
        }
    }

    /**
     * One page (1-based) of a kind ("video" or "photo"), newest first; size 0 asks for all. Each
     * line is "path TAB size TAB thumbnail path". Items already downloaded to dir point at the
     * local copy; thumbnails are fetched into the app's cache once.
     */
    static List<VideoItem> list(String kind, int page, int size, String dir) throws IOException {
        List<VideoItem> items = new ArrayList<>();
        for (String line : text(LIST, kind + " " + page + " " + size).split("\n")) {
            // The -1 limit keeps trailing empty fields, so a line ending in a TAB still has three
            // fields with an empty thumbnail path. Blank or short lines are skipped.
            String[] fields = line.split("\t", -1);
            if (fields.length < 3) {
                continue;
            }
            VideoItem item = new VideoItem(fields[0]);
            item.setType(VideoItemType.VIDEO);
            File local = new File(dir, new File(fields[0]).getName());
            // A local copy counts as downloaded only when its byte length equals the size the
            // drone reports.
            if (local.length() == Long.parseLong(fields[1])) {
                item.setLocalFile(local);
                item.setDownloaded(true);
            }
            if (!fields[2].isEmpty()) {
                File thumbnail = new File(AppContext.getContext().getCacheDir(), "album/" + new File(fields[2]).getName());
                if (!thumbnail.exists()) {
                    // A failed thumbnail fetch throws out of list, so the whole listing fails, not
                    // just that item.
                    fetch(fields[2], thumbnail, null);
                }
                item.setThumbnailFile(thumbnail);
            }
            items.add(item);
        }
        return items;
    }

    /** Copies a file from the drone to dest, through a partial file so no half copy stays. */
    static void fetch(String remotePath, File dest, Progress progress) throws IOException {
        dest.getParentFile().mkdirs();
        File part = new File(dest.getPath() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            request(SEND, remotePath, out, progress);
        } catch (IOException e) {
            // The part file is removed and the error rethrown, so execute posts onFailure.
            part.delete();
            throw e;
        }
        if (!part.renameTo(dest)) {
            throw new IOException("cannot move " + part);
        }
    }

    static void download(final String remotePath, String dir, final VideoLoadCallbacks.DownloadCallback callback) {
        final File dest = new File(dir, new File(remotePath).getName());
        execute(taskGeneration -> {
            // The one-element array lets the lambda remember the last percent posted. Only changes
            // are posted, so a 1 MB file read in 128 chunks of 8192 bytes sends at most about 100
            // updates.
            final int[] last = {-1};
            fetch(remotePath, dest, progress -> {
                if (progress != last[0]) {
                    last[0] = progress;
                    post(taskGeneration, () -> callback.onProgress(progress));
                }
            });
            post(taskGeneration, () -> callback.onSuccess(dest));
        }, callback::onFailure);
    }

    static void delete(final String remotePath, final VideoLoadCallbacks.DeleteCallback callback) {
        execute(taskGeneration -> {
            // The answer's text is not examined; any complete answer with a non-negative length
            // counts as success.
            text(DELETE, remotePath);
            post(taskGeneration, callback::onSuccess);
        }, callback::onFailure);
    }
}
