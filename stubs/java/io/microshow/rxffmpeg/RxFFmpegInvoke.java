package io.microshow.rxffmpeg;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for RxFFmpeg's invoker (the library and its native ffmpeg are not served here): hands
 * the same command line to the system's ffmpeg program and reports progress from its status lines,
 * then finish (exit code 0), error (the last output line) or cancel (the waiting thread was
 * interrupted; the process is stopped).
 */
public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Runs the command on its own thread; the subscriber is called from that thread. */
    public void runCommandAsync(final String[] command, final RxFFmpegSubscriber subscriber) {
        new Thread(() -> runCommand(command, subscriber), "ffmpeg").start();
    }

    /** Runs the command on the calling thread and returns once the subscriber has been told the end. */
    public void runCommand(String[] command, RxFFmpegSubscriber subscriber) {
        Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
        } catch (IOException e) {
            subscriber.onError(e.getMessage());
            return;
        }
        // Expected output length in seconds: -t, else -to minus -ss, else the first input's length.
        double total = seconds(command, "-t");
        if (total <= 0 && seconds(command, "-to") > 0) {
            total = seconds(command, "-to") - Math.max(0, seconds(command, "-ss"));
        }
        String last = "";
        int reported = -1;
        try (InputStream in = new BufferedInputStream(process.getInputStream())) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                last = line.toString();
                line.setLength(0);
                if (debug) {
                    System.out.println(last);
                }
                Matcher m = DURATION.matcher(last);
                if (total <= 0 && m.find()) {
                    total = toSeconds(m);
                }
                m = TIME.matcher(last);
                if (total > 0 && m.find()) {
                    double time = toSeconds(m);
                    int progress = (int) Math.min(100, time * 100 / total);
                    if (progress != reported) {
                        reported = progress;
                        subscriber.onProgress(progress, (long) (time * 1000000));
                    }
                }
            }
            if (line.length() > 0) {
                last = line.toString();
            }
        } catch (IOException e) {
            last = e.getMessage();
        }
        try {
            if (process.waitFor() == 0) {
                subscriber.onFinish();
            } else {
                subscriber.onError(last);
            }
        } catch (InterruptedException e) {
            process.destroy();
            subscriber.onCancel();
        }
    }

    private static double seconds(String[] command, String option) {
        for (int i = 0; i < command.length - 1; i++) {
            if (command[i].equals(option)) {
                double value = 0;
                try {
                    for (String part : command[i + 1].split(":")) {
                        value = value * 60 + Double.parseDouble(part);
                    }
                } catch (NumberFormatException e) {
                    return -1; // ffmpeg itself reports the bad value
                }
                return value;
            }
        }
        return -1;
    }

    private static double toSeconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }
}
