/*
 * Wraps an InputStream in a pooled RecyclableBufferedInputStream that is marked at its start, so
 * several readers can each rewind and read the same data again. The Factory builds one rewinder
 * per stream, sharing one array pool. cleanup calls release on the buffered stream once reading is
 * finished.
 */
package com.bumptech.glide.load.data;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamRewinder implements DataRewinder<InputStream> {
    private final RecyclableBufferedInputStream bufferedStream;

    InputStreamRewinder(InputStream stream, ArrayPool pool) {
        this.bufferedStream = new RecyclableBufferedInputStream(stream, pool);
        // Marks with a 5 MiB read limit so rewindAndGet() can rewind. By InputStream mark rules, reading
        // further than that before a reset may invalidate the mark.
        this.bufferedStream.mark(5 * 1024 * 1024);
    }

    @Override
    public void cleanup() {
        bufferedStream.release();
    }

    @Override
    public InputStream rewindAndGet() throws IOException {
        // Every rewindAndGet() call rewinds to the marked start, so each consumer reads from the beginning.
        bufferedStream.reset();
        // The same stream object is returned every time, so one consumer's reads move the position
        // that the next rewindAndGet resets.
        return bufferedStream;
    }

    public static final class Factory implements DataRewinder.Factory<InputStream> {
        private final ArrayPool byteArrayPool;

        public Factory(ArrayPool byteArrayPool) {
            this.byteArrayPool = byteArrayPool;
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataRewinder<InputStream> build(InputStream data) {
            // Each built rewinder wraps and marks its own stream; only the pool is shared.
            return new InputStreamRewinder(data, byteArrayPool);
        }
    }
}
