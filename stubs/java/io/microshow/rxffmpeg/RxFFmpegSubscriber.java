package io.microshow.rxffmpeg;

/**
 * Stand-in for RxFFmpeg's subscriber (the library is not served here): what RxFFmpegInvoke reports
 * while one command runs. Progress is 0-100 of the output's expected length, progressTime the
 * position written so far in microseconds.
 */
public abstract class RxFFmpegSubscriber {

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
