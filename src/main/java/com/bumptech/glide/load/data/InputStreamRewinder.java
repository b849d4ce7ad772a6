package com.bumptech.glide.load.data;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamRewinder implements DataRewinder<InputStream> {
    private final RecyclableBufferedInputStream a;

    InputStreamRewinder(InputStream stream, ArrayPool pool) {
        this.a = new RecyclableBufferedInputStream(stream, pool);
        // Marks with a 5 MiB read limit so rewindAndGet() can rewind. By InputStream mark rules, reading
        // further than that before a reset may invalidate the mark.
        this.a.mark(5 * 1024 * 1024);
    }

    @Override
    public void cleanup() {
        a.release();
    }

    @Override
    public InputStream rewindAndGet() throws IOException {
        // Every rewindAndGet() call rewinds to the marked start, so each consumer reads from the beginning.
        a.reset();
        return a;
    }

    public static final class Factory implements DataRewinder.Factory<InputStream> {
        private final ArrayPool a;

        public Factory(ArrayPool byteArrayPool) {
            this.a = byteArrayPool;
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataRewinder<InputStream> build(InputStream data) {
            return new InputStreamRewinder(data, a);
        }
    }
}
