/*
 * Sets up one AVC encoder whose input is a Surface: frames rendered into getInputSurface() are
 * encoded by the codec. drain() pulls the coded buffers and hands them to a Sink, registering the
 * track when the codec reports its output format. The owner calls drain(sink, false) after frames,
 * drain(sink, true) once at the end, then release(). The track index and BufferInfo persist across
 * drains.
 */
package app.media.video.opengl.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input surface (GL draws into it); the coded frames go to a Sink.
 */
public class VideoEncoder {

    /** Size of the recorded video. */
    public static class RecordConfig {

        public final int width;
        public final int height;

        public RecordConfig(int width, int height) {
            // Encoders take even sizes only.
            this.width = width & ~1;
            // Rounding down clears the low bit, so a height of 1081 becomes 1080.
            this.height = height & ~1;
        }
    }

    /** Where coded samples go: a muxer track. */
    public interface Sink {
        int addTrack(MediaFormat format);

        void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info);
    }

    private final MediaCodec codec;
    private final Surface inputSurface;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * -1 until the format-changed signal yields a track; data buffers seen before then are not
     * written.
     */
    private int track = -1;

    public VideoEncoder(RecordConfig config, int frameRate, int bitRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, config.width, config.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // A key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        // The input surface has to be created after configure and before start.
        codec.start();
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /** Moves what the codec has coded to the sink; at the end of the stream, until the codec has given all. */
    public void drain(Sink sink, boolean endOfStream) {
        if (endOfStream) {
            // After this the surface takes no more frames, and each dequeue waits up to 10 ms
            // until END_OF_STREAM arrives.
            codec.signalEndOfInputStream();
        }
        while (true) {
            int index = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Mid-stream with nothing ready, it returns at once so rendering is not held up;
                // at the end it keeps polling.
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = sink.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                // Codec config buffers are skipped as samples, since their data reaches the sink
                // through the output format given to addTrack.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                    sink.writeSample(track, codec.getOutputBuffer(index), info);
                }
                // Every buffer is handed back to the codec whether written or not; a buffer that
                // is not released is never reused.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    public void release() {
        // Stop before release; the input surface is released last.
        codec.stop();
        codec.release();
        inputSurface.release();
    }
}
