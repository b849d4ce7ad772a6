/*
 * Builds small MP4 test clips and probes them by running the ffmpeg and ffprobe programs found on
 * PATH through run. run throws with the command's own output whenever the program exits non-zero.
 * Recorder is a main-looper Handler that stores copies of the messages it is sent in a blocking
 * queue instead of handling them, so a test thread can wait for messages sent from any thread.
 */
package com.valdelix.videoeditor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test videos made with ffmpeg, probes of what was written, and a handler that keeps what it is sent. */
public class Ffmpeg {

    /** A 160x90 test picture at 10 fps, every frame a key frame, with a tone when sound is set. */
    public static File video(File dir, String name, int seconds, boolean sound) throws Exception {
        File file = new File(dir, name);
        // -y overwrites an existing file; the lavfi sources never end, so -t bounds the output.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x90:rate=10"));
        if (sound) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100", "-c:a", "aac"));
        }
        cmd.addAll(Arrays.asList("-t", String.valueOf(seconds), "-c:v", "libx264", "-g", "1", "-pix_fmt", "yuv420p", file.getPath()));
        run(cmd.toArray(new String[0]));
        return file;
    }

    /** The video stream's length in seconds. */
    public static double videoSeconds(File file) throws Exception {
        // csv=p=0 prints the bare number; with no video stream the output is empty and parseDouble
        // throws.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=duration", "-of", "csv=p=0", file.getPath()).trim());
    }

    public static boolean hasAudio(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getPath()).contains("audio");
    }

    private static String run(String... cmd) throws IOException, InterruptedException {
        // stderr is merged into stdout and read to the end before waitFor, so the process cannot
        // stall on a full pipe and its error text ends up in the exception.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", cmd) + ": " + out);
        }
        return out;
    }

    /** Keeps each message instead of queueing it, so tests read them from any thread. */
    public static class Recorder extends Handler {
        private final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<>();

        public Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            // Handler's send and post paths all end here, so handleMessage never runs and posted
            // Runnables are recorded instead of run.
            messages.add(Message.obtain(msg));
            return true;
        }

        /** The next message, waiting up to 60 s. */
        public Message next() throws InterruptedException {
            Message msg = messages.poll(60, TimeUnit.SECONDS);
            if (msg == null) {
                throw new AssertionError("no message");
            }
            return msg;
        }
    }
}
