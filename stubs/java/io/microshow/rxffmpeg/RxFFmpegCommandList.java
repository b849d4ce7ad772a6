package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for RxFFmpeg's command list (the library is not served here): collects one ffmpeg
 * command line, program name first, as RxFFmpegInvoke runs it.
 */
public class RxFFmpegCommandList {

    private final List<String> args = new ArrayList<>();

    public RxFFmpegCommandList() {
        // Only the program name is added here, while the library's list also puts -y after it.
        args.add("ffmpeg");
    }

    public RxFFmpegCommandList append(String arg) {
        args.add(arg);
        return this;
    }

    public String[] build() {
        return args.toArray(new String[0]);
    }
}
