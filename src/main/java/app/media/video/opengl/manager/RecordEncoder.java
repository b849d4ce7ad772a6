/*
 * Shared recorder singleton. The setters store settings in fields; startRecording picks the output
 * size and builds the encoder, the muxer, an EGL surface on the encoder's input and a
 * FrameRenderer. Each drawFrame renders the latest packet there with a pause-adjusted timestamp
 * and drains encoded output into the muxer. The muxer starts only after every expected track
 * (video, plus audio when enabled) has come through addTrack, which the video drain and the audio
 * thread both call under this object's lock. stopRecording ends the video stream, waits for the
 * audio stream to end, then releases everything and refreshes the gallery.
 */
package app.media.video.opengl.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.EGLContext;
import android.util.Log;

import app.core.camera.render.egl.RenderContext;
import app.core.camera.render.egl.RenderSurface;
import app.media.video.opengl.encoder.VideoEncoder;
import app.media.video.opengl.encoder.VideoEncoder.RecordConfig;
import app.media.video.opengl.filter.type.FilterType;
import app.media.video.opengl.layout.PositionMode;
import app.media.video.opengl.renderer.FrameRenderer;

import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.utils.FileUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the video frames into an mp4: each frame is drawn (with the view's filter and placement) into the input
 * surface of an H.264 encoder, in a GL context sharing the preview's; with audio, the microphone is coded as AAC.
 * The recording calls come from RecordManager's thread; the setters may come from any thread.
 */
public final class RecordEncoder implements VideoEncoder.Sink {

    private static final String TAG = "RecordEncoder";
    /**
     * Created on the first getInstance call; the class-level lock keeps two threads from making
     * two instances.
     */
    private static RecordEncoder instance;

    /**
     * Volatile because the setters may run on any thread while startRecording and onFrameAvailable
     * read these fields on the recording thread.
     */
    private volatile String outputPath;
    private volatile boolean withAudio;
    private volatile FilterType filterType = FilterType.SOURCE;
    private volatile PositionMode scaleMode = PositionMode.CENTER_INVARIANT;
    private volatile float scale = 1f;
    private volatile float offsetX;
    private volatile float offsetY;
    /**
     * Not volatile; highDefinition, frameRate, bitRate, config and the sizes are read once in
     * startRecording, so later changes do not affect a running recording, while flipped is read on
     * every frame.
     */
    private boolean highDefinition;
    private boolean flipped;
    private int frameRate = 25;
    /**
     * Bits per second; 4,000,000 unless initRecorder sets another value.
     */
    private int bitRate = 4000000;
    private RecordConfig config;
    private int displayWidth;
    private int displayHeight;
    private int textureWidth;
    private int textureHeight;

    private VideoEncoder video;
    private RenderContext renderContext;
    private RenderSurface surface;
    private FrameRenderer drawer;
    private MediaMuxer muxer;
    private AudioThread audio;
    /**
     * tracksWanted is 1 for video only and 2 with audio; the muxer starts when tracksAdded reaches
     * it.
     */
    private int tracksWanted;
    private int tracksAdded;
    private boolean muxerStarted;
    private boolean paused;
    /**
     * All in System.nanoTime units: the recording start, the total paused time and the moment the
     * current pause began.
     */
    private long startNanos;
    private long pausedNanos;
    private long pauseStart;
    /**
     * Newest packet from drawFrame; onFrameAvailable always draws this one.
     */
    private DataPacket lastPacket;

    private RecordEncoder() {
    }

    public static synchronized RecordEncoder getInstance() {
        if (instance == null) {
            instance = new RecordEncoder();
        }
        return instance;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    /**
     * Sets the same flag as setAudioEncoding; either one only applies at the next startRecording.
     */
    public void setAudioRecording(boolean flag) {
        withAudio = flag;
    }

    public void setAudioEncoding(boolean flag) {
        withAudio = flag;
    }

    public void applyFilter(FilterType type) {
        filterType = type;
    }

    public void changeFilter(FilterType type) {
        filterType = type;
    }

    /**
     * Read on every frame, so the placement can change during a recording.
     */
    public void setScaleMode(PositionMode mode, float scale) {
        scaleMode = mode;
        this.scale = scale;
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /** Twice the bit rate. */
    public void setHighDefinition(boolean flag) {
        highDefinition = flag;
    }

    /** Mirrors the recorded picture. */
    public void setFlipped(boolean flag) {
        flipped = flag;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /** Size of the recorded video, over the RecordConfig's. */
    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    /** Size of the incoming frames: the video's size when neither a display size nor a config gives one. */
    public void setTextureSize(int width, int height) {
        textureWidth = width;
        textureHeight = height;
    }

    /**
     * Stores settings for the next startRecording; a running recording keeps the ones it started
     * with.
     */
    public void initRecorder(int fps, int bitrate, RecordConfig config) {
        frameRate = fps;
        bitRate = bitrate;
        this.config = config;
    }

    public void startRecording(EGLContext sharedContext) {
        // A second start while recording, or a start without an output path, does nothing.
        if (video != null || outputPath == null) {
            return;
        }
        // Size precedence is a display size with positive width, then the config, then the texture
        // size; e.g. no display size and no config with 1280x720 textures records 1280x720.
        RecordConfig size = displayWidth > 0 ? new RecordConfig(displayWidth, displayHeight)
                : config != null ? config : new RecordConfig(textureWidth, textureHeight);
        try {
            // highDefinition doubles the rate, e.g. 4,000,000 becomes 8,000,000 bits per second.
            video = new VideoEncoder(size, frameRate, highDefinition ? bitRate * 2 : bitRate);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start", e);
            // Frees whichever of the encoder and muxer was made, so video is null again and a
            // later start can retry.
            release();
            return;
        }
        // The surface wraps the encoder's input surface, so each swap hands one drawn frame to the
        // encoder.
        renderContext = new RenderContext(sharedContext);
        surface = new RenderSurface(renderContext, video.getInputSurface(), size.width, size.height);
        surface.start();
        // fresh, so without onSurfaceCreated, which would put this context in place of the view's eglContext
        drawer = new FrameRenderer(null);
        // Gives the drawer the output size as its viewport, which a GLSurfaceView would otherwise
        // supply.
        drawer.onSurfaceChanged(null, size.width, size.height);
        tracksWanted = withAudio ? 2 : 1;
        tracksAdded = 0;
        muxerStarted = false;
        paused = false;
        pausedNanos = 0;
        // Timing starts here, so the first frame's timestamp is close to zero.
        startNanos = System.nanoTime();
        if (withAudio) {
            // Audio runs on its own thread and adds its own track; the muxer waits for both
            // tracks.
            audio = new AudioThread();
            audio.start();
        }
    }

    /**
     * Keeps the packet and draws it at once on the calling thread.
     */
    public void drawFrame(DataPacket packet) {
        lastPacket = packet;
        onFrameAvailable();
    }

    /** Draws the latest frame into the video. */
    public void onFrameAvailable() {
        // Frames that arrive while paused are dropped, not queued.
        if (video == null || paused || lastPacket == null) {
            return;
        }
        // Settings are copied into the drawer on every frame, so setter changes take effect on the
        // next frame.
        drawer.setFilter(filterType);
        drawer.setScale(scaleMode, scale);
        drawer.setOffset(offsetX, offsetY);
        drawer.setFlipped(flipped);
        // renderFrame only stores the packet; onDrawFrame uploads, filters and places it into the
        // encoder's surface.
        drawer.renderFrame(lastPacket, lastPacket.getWidth(), lastPacket.getHeight());
        drawer.onDrawFrame(null);
        // The swap stamps the frame with the pause-adjusted time; e.g. start at 0 s, pause from 5
        // s to 8 s, and a frame at 10 s is stamped 7 s.
        surface.swap(presentationNanos());
        // false drains only the output that is ready, without ending the stream.
        video.drain(this, false);
    }

    public void pauseRecording() {
        // Repeated pauses keep the first pause's start time.
        if (!paused) {
            paused = true;
            pauseStart = System.nanoTime();
        }
    }

    public void resumeRecording() {
        if (paused) {
            paused = false;
            // Adds this pause's length so later timestamps carry on where they stopped.
            pausedNanos += System.nanoTime() - pauseStart;
        }
    }

    public void stopRecording() {
        // Stopping when nothing is recording does nothing.
        if (video == null) {
            return;
        }
        // true ends the video stream and drains it fully before release stops the muxer.
        video.drain(this, true);
        if (audio != null) {
            // Blocks until the audio thread has passed its end-of-stream buffer.
            audio.finish();
        }
        release();
        // Runs after release, once the muxer has been stopped and the file finished.
        FileUtils.refreshGallery(outputPath);
    }

    private long presentationNanos() {
        // Nanoseconds; the audio thread divides by 1000 to get microseconds.
        return System.nanoTime() - startNanos - pausedNanos;
    }

    /**
     * Each field is checked, so release works after a partial start as well as after a full one.
     */
    private void release() {
        if (video != null) {
            video.release();
            video = null;
        }
        if (surface != null) {
            surface.stop();
            surface = null;
        }
        if (renderContext != null) {
            renderContext.release();
            renderContext = null;
        }
        if (muxer != null) {
            // A muxer that never received all its tracks was never started, so it is only
            // released.
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
        // By now the audio thread has been joined by stopRecording, or it was never started
        // because release came from a failed start.
        audio = null;
        drawer = null;
        lastPacket = null;
    }

    @Override
    public synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        if (++tracksAdded == tracksWanted) {
            muxer.start();
            muxerStarted = true;
        }
        return track;
    }

    @Override
    public synchronized void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples coded before every track is known are dropped: the muxer cannot take them yet.
        if (muxerStarted) {
            muxer.writeSampleData(track, data, info);
        }
    }

    /** Microphone to AAC, into the muxer, until finish(). */
    private class AudioThread extends Thread {

        /**
         * Mono 16-bit PCM at 44,100 Hz; the AAC format below uses the same rate with one channel.
         */
        private static final int RATE = 44100;
        /**
         * Cleared by finish(); the loop then sends end-of-stream instead of reading.
         */
        private volatile boolean running = true;

        void finish() {
            running = false;
            try {
                // Waits for run() to return, so the caller goes on only after the audio stream has
                // ended.
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            AudioRecord record = null;
            MediaCodec codec = null;
            try {
                // The buffer is twice the larger of the minimum size and 4096 bytes, e.g. a
                // 3,584-byte minimum gives 8,192.
                int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096) * 2);
                MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, RATE, 1);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
                codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                record.startRecording();
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int track = -1;
                boolean ended = false;
                // Loops until the codec returns its end-of-stream buffer rather than stopping when
                // running clears, so audio still inside the codec is coded and written.
                while (!ended) {
                    // Waits up to 10 ms for an input buffer.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        // After finish() no read is made and an empty buffer is queued with the
                        // end-of-stream flag; a negative read result is queued as zero bytes.
                        int read = running ? record.read(buffer, buffer.capacity()) : 0;
                        codec.queueInputBuffer(in, 0, Math.max(read, 0), presentationNanos() / 1000,
                                running ? 0 : MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                    int out;
                    // Empties every output buffer that is ready now, without waiting.
                    while ((out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // The codec reports its output format before sending data; the audio
                            // track joins the muxer at that point.
                            track = addTrack(codec.getOutputFormat());
                        } else if (out >= 0) {
                            // Codec config buffers are skipped because the muxer gets that data
                            // through the format; empty buffers and buffers that come before the
                            // track exists are skipped too.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                                writeSample(track, codec.getOutputBuffer(out), info);
                            }
                            codec.releaseOutputBuffer(out, false);
                            // Checked on every buffer, so ended becomes true once the final buffer
                            // comes out.
                            ended = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Errors are logged and end the thread; the finally block frees the recorder and
                // the codec either way.
                Log.e(TAG, "audio", e);
            } finally {
                if (record != null) {
                    record.release();
                }
                if (codec != null) {
                    codec.release();
                }
            }
        }
    }
}
