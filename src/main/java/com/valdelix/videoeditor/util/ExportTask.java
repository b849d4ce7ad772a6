/*
 * export() starts one background thread that runs every ffmpeg step in order. Each step goes
 * through runStep, which runs the command, forwards progress and reports whether onFinish was
 * called. A failed step sends 9001 and ends run, so no later step runs and 9002 is never sent.
 * Intermediate files go to the app cache's "export" folder, and only the final file is written
 * under the app storage path. Messages are delivered on the handler's own thread.
 */
package com.valdelix.videoeditor.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import com.core.app.base.AppContext;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.videoeditor.bean.ExportProgress;
import com.valdelix.videoeditor.bean.OpusBean;
import com.valdelix.videoeditor.bean.SongBean;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Exports an OpusBean on a worker thread with ffmpeg: each clip is cut to its span and encoded
 * alike (without sound when muted), the parts are joined, and the song, if any, is mixed in (or
 * replaces the sound when muted). Reports to the handler: 9008 the step count, 9009 an
 * ExportProgress per step, 9002 the output path, 9001 a failed step.
 */
public class ExportTask {

    private final Context context;
    private final OpusBean opus;
    private final Handler handler;

    public ExportTask(Context context, OpusBean opus, Handler handler) {
        this.context = context;
        this.opus = opus;
        this.handler = handler;
    }

    public void export() {
        // Returns at once; the results arrive only as handler messages.
        new Thread(this::run, "export").start();
    }

    private void run() {
        List<OpusBean.OpusClip> clips = opus.getClips();
        SongBean song = opus.getSong();
        // Announces the step count: one cut per clip, one join, plus one music step if there is a
        // song. Three clips with a song give 5 steps.
        handler.obtainMessage(9008, clips.size() + (song == null ? 1 : 2)).sendToTarget();
        File workDir = new File(context.getCacheDir(), "export");
        // Every command passes -y, so files left from an earlier export are overwritten.
        workDir.mkdirs();
        String output = FileUtils.createVideoPath(AppContext.storagePath);
        File listFile = new File(workDir, "parts.txt");
        StringBuilder list = new StringBuilder();
        int step = 0;
        for (OpusBean.OpusClip clip : clips) {
            // The part is named before step is incremented, so step 1 writes part0.mp4 and step 2
            // writes part1.mp4.
            File part = new File(workDir, "part" + step + ".mp4");
            if (!runStep(++step, "cut", cutCommand(clip, part))) {
                return;
            }
            // Each part becomes one line of the ffmpeg concat list, with the path in single
            // quotes.
            list.append("file '").append(part.getAbsolutePath()).append("'\n");
        }
        try (FileWriter writer = new FileWriter(listFile)) {
            writer.write(list.toString());
        } catch (IOException e) {
            LogUtils.log(e);
            handler.sendEmptyMessage(9001);
            return;
        }
        // With a song, the join goes to an intermediate file and the music step writes the output.
        String joined = song == null ? output : new File(workDir, "joined.mp4").getAbsolutePath();
        RxFFmpegCommandList join = new RxFFmpegCommandList();
        join.append("-y").append("-f").append("concat").append("-safe").append("0")
                .append("-i").append(listFile.getAbsolutePath()).append("-c").append("copy").append(joined);
        if (!runStep(++step, "join", join)) {
            return;
        }
        // The check on song comes first, so no music step runs without a song.
        if (song != null && !runStep(++step, "music", musicCommand(joined, song, output))) {
            return;
        }
        handler.obtainMessage(9002, output).sendToTarget();
    }

    private RxFFmpegCommandList cutCommand(OpusBean.OpusClip clip, File part) {
        // Cut length in seconds: a start of 1500 and an end of 6250 give "4.750".
        String length = seconds(clip.getEndTime() - clip.getStartTime());
        RxFFmpegCommandList cmd = new RxFFmpegCommandList();
        // -ss and -t placed before -i make ffmpeg seek the input and read only that span.
        cmd.append("-y").append("-ss").append(seconds(clip.getStartTime())).append("-t").append(length)
                .append("-i").append(clip.getFile().getAbsolutePath());
        // A silent track is only needed when sound is kept; muted parts carry no audio at all.
        boolean silence = opus.isVolumeOn() && !hasAudio(clip.getFile());
        if (silence) {
            // A clip without sound gets a silent track so that all parts join alike.
            cmd.append("-f").append("lavfi").append("-t").append(length).append("-i").append("anullsrc=r=44100:cl=stereo");
        }
        cmd.append("-map").append("0:v:0");
        if (opus.isVolumeOn()) {
            // In the silent case, input 1 is the generated silence. Every audio track is encoded
            // to AAC 44.1 kHz stereo so that all parts match.
            cmd.append("-map").append(silence ? "1:a:0" : "0:a:0").append("-c:a").append("aac").append("-ar").append("44100").append("-ac").append("2");
        } else {
            // -an drops the audio, so muted parts are video only.
            cmd.append("-an");
        }
        return cmd.append("-c:v").append("libx264").append("-preset").append("ultrafast").append("-pix_fmt").append("yuv420p")
                .append(part.getAbsolutePath());
    }

    private RxFFmpegCommandList musicCommand(String joined, SongBean song, String output) {
        RxFFmpegCommandList cmd = new RxFFmpegCommandList();
        cmd.append("-y").append("-i").append(joined).append("-i").append(song.getPath());
        if (opus.isVolumeOn()) {
            // amix mixes the joined sound with the song and stops at the length of the first
            // input, the video. This needs the joined file to have audio, which holds when volume
            // is on because every part got a track.
            cmd.append("-filter_complex").append("[0:a][1:a]amix=inputs=2:duration=first[a]").append("-map").append("0:v").append("-map").append("[a]");
        } else {
            // The song alone, padded with silence when shorter than the video.
            cmd.append("-map").append("0:v").append("-map").append("1:a").append("-af").append("apad").append("-shortest");
        }
        // The video is copied unchanged; only the audio is encoded.
        return cmd.append("-c:v").append("copy").append("-c:a").append("aac").append(output);
    }

    private boolean runStep(final int step, final String info, RxFFmpegCommandList cmd) {
        // An array, so the anonymous subscriber can set a value the method reads afterwards.
        final boolean[] done = {false};
        RxFFmpegInvoke.getInstance().runCommand(cmd.build(), new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                done[0] = true;
                handler.obtainMessage(9009, new ExportProgress(step, info, 100)).sendToTarget();
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                handler.obtainMessage(9009, new ExportProgress(step, info, progress)).sendToTarget();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                LogUtils.log(message);
            }
        });
        // done is still false here if onFinish was not called by the time runCommand returned, for
        // example after onError or onCancel. The step then counts as failed and 9001 is sent.
        if (!done[0]) {
            handler.sendEmptyMessage(9001);
        }
        return done[0];
    }

    private static boolean hasAudio(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            retriever.release();
            // The retriever reports "yes" when the file has an audio track. Any failure to read
            // the file counts as no audio, and such a clip gets a silent track.
            return "yes".equals(hasAudio);
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static String seconds(int millis) {
        // Locale.US keeps the decimal point as '.', so 2500 ms gives "2.500" in every locale.
        return String.format(Locale.US, "%.3f", millis / 1000.0);
    }
}
