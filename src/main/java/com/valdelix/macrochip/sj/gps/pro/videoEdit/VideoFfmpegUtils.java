/*
 * Builds ffmpeg command lines and runs them through RxFFmpeg, reporting to the caller's Handler
 * with message codes: 9001 for thumbnails, 9002 for a cut, 9004 for a merge and 9003 for a failed
 * cut or merge. tempDir must be set before extractThumbnails or mergeVideos, since both write into
 * it. A merge first converts each input to an MPEG-TS segment in tempDir, then joins the segments
 * with the concat protocol into a new MP4. The static block switches off RxFFmpeg debug output
 * once, when the class loads.
 */
package com.valdelix.macrochip.sj.gps.pro.videoEdit;

import android.os.Handler;

import com.core.app.base.AppContext;

import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoFfmpegUtils {

    /**
     * Scratch directory for thumbnails and TS segments; it must be set before any path is built
     * from it.
     */
    public static String tempDir;

    static {

        RxFFmpegInvoke.getInstance().setDebug(false);
    }


    public static void cutVideo(File videoFile, double start, double end, Handler handler) {
        // Locale.US keeps the dot that ffmpeg expects as the decimal separator: 12345 ms becomes
        // "12.345".
        String startStr = String.format(Locale.US, "%.3f", start / 1000.0);
        String endStr = String.format(Locale.US, "%.3f", end / 1000.0);
        LogUtils.info(videoFile, startStr, endStr);
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        // -ss and -to come before -i, so they apply to reading the input; both streams are then
        // copied without re-encoding.
        cmdlist.append("-ss");
        cmdlist.append(startStr);
        cmdlist.append("-to");
        cmdlist.append(endStr);
        cmdlist.append("-i");
        cmdlist.append(videoFile.getAbsolutePath());
        cmdlist.append("-vcodec");
        cmdlist.append("copy");
        cmdlist.append("-acodec");
        cmdlist.append("copy");
        cmdlist.append(FileUtils.createVideoPath(AppContext.storagePath));
        LogUtils.info("--开始--", startStr, endStr);
        // Finish posts 9002 and error posts 9003; cancel and progress post nothing.
        RxFFmpegSubscriber rxFFmpegSubscriber = new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                LogUtils.debug("--end--");
                handler.sendEmptyMessage(9002);
            }

            @Override
            public void onProgress(int progress, long progressTime) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String message) {
                handler.sendEmptyMessage(9003);
            }

        };

        //执行ffmpeg指令
        RxFFmpegInvoke.getInstance().runCommandAsync(cmdlist.build(), rxFFmpegSubscriber);
    }

    public static void extractThumbnails(File videoFile, double duration, Handler handler) {
        // Spreads the frames over the clip: for 30 s, 1/(30/6) gives "0.20", one frame every 5 s,
        // and -vframes caps the output at 7.
        String extractFps = String.format(Locale.US, "%.2f", 1 / (duration / 6.0));
        LogUtils.debug(extractFps);
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        // -y lets the thumbnails of the previous video in tempDir be overwritten.
        cmdlist.append("-y");
        cmdlist.append("-i");
        cmdlist.append(videoFile.getAbsolutePath());
        cmdlist.append("-f");
        cmdlist.append("image2");
        cmdlist.append("-vframes");
        cmdlist.append("7");
        cmdlist.append("-r");
        cmdlist.append(extractFps);
        cmdlist.append("-s");
        cmdlist.append("160x90");
        cmdlist.append(tempDir + "/thumbnail%2d.jpg");
        LogUtils.debug("--开始--");
        RxFFmpegSubscriber rxFFmpegSubscriber = new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                LogUtils.debug("--end--");
                handler.sendEmptyMessage(9001);
            }

            @Override
            public void onProgress(int progress, long progressTime) {

            }

            @Override
            public void onCancel() {

            }

            // A failed extraction posts no message.
            @Override
            public void onError(String message) {

            }

        };

        //执行ffmpeg指令
        RxFFmpegInvoke.getInstance().runCommandAsync(cmdlist.build(), rxFFmpegSubscriber);
    }


    public static void mergeVideos(File first, File second, Handler handler) {

        List<File> paths = new ArrayList<>();
        paths.add(first);
        paths.add(second);
        LogUtils.debug(paths);
        // A copy is passed because toTsSegments removes entries from the list it gets.
        toTsSegments(new ArrayList<>(paths));
        LogUtils.debug(paths);
        StringBuilder concat = new StringBuilder("concat:");
        // Walks the indexes downward because toTsSegments numbers segments from the end. With two
        // files the first becomes input1.ts and the second input0.ts, so this builds
        // concat:<tempDir>/input1.ts|<tempDir>/input0.ts, with the first file first.
        for (int i = paths.size() - 1; i >= 0; i--) {

            concat.append(String.format("%s/input%s.ts", tempDir, i));
            if (i != 0) {
                concat.append("|");
            }
        }
        LogUtils.debug(concat.toString());
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(concat.toString());
        cmdlist.append("-c");
        cmdlist.append("copy");
        // aac_adtstoasc converts the ADTS audio carried in the TS segments to the form MP4 needs;
        // +faststart moves the index to the front of the file.
        cmdlist.append("-bsf:a");
        cmdlist.append("aac_adtstoasc");
        cmdlist.append("-movflags");
        cmdlist.append("+faststart");
        cmdlist.append(FileUtils.createVideoPath(AppContext.storagePath));
        LogUtils.debug("--开始--");
        RxFFmpegSubscriber rxFFmpegSubscriber = new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                LogUtils.debug("--end--");
                handler.sendEmptyMessage(9004);
            }

            @Override
            public void onProgress(int progress, long progressTime) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String message) {
                // Reported as 9003, like a failed cut.
                LogUtils.info("onError", message);
                handler.sendEmptyMessage(9003);
            }

        };

        //执行ffmpeg指令
        RxFFmpegInvoke.getInstance().runCommandAsync(cmdlist.build(), rxFFmpegSubscriber);
    }


    // converts each file to an MPEG-TS segment, numbered from the end of the list
    private static void toTsSegments(List<File> paths) {

        if (!paths.isEmpty()) {

            // The head is removed before the name is built, so its index is the count left: of two
            // files, the first gets 1 and the second 0.
            File current = paths.get(0);
            paths.remove(current);

            RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();

            // -y replaces the segments of an earlier merge.
            cmdlist.append("-y");
            cmdlist.append("-i");
            cmdlist.append(current.getAbsolutePath());
            cmdlist.append("-c");
            cmdlist.append("copy");
            cmdlist.append("-bsf:v");
            // h264_mp4toannexb rewrites the H.264 stream into the Annex B form that MPEG-TS
            // carries.
            cmdlist.append("h264_mp4toannexb");
            cmdlist.append("-f");
            cmdlist.append("mpegts");
            cmdlist.append(String.format("%s/input%s.ts", tempDir, paths.size()));
            LogUtils.debug("--开始--");
            RxFFmpegSubscriber rxFFmpegSubscriber = new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    LogUtils.debug("--end--");
                    // The next file is converted only after this one finishes, which keeps the
                    // numbering in order; the list shrinks each time, and an empty list ends the
                    // recursion.
                    VideoFfmpegUtils.toTsSegments(paths);
                }

                @Override
                public void onProgress(int progress, long progressTime) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(String message) {
                    LogUtils.info("onError", message);
                    // No segment is left from this or an earlier merge, so the merge fails instead
                    // of joining it.
                    new File(String.format("%s/input%s.ts", tempDir, paths.size())).delete();
                }

            };

            //执行ffmpeg指令
            RxFFmpegInvoke.getInstance().runCommand(cmdlist.build(), rxFFmpegSubscriber);
        }
    }
}
