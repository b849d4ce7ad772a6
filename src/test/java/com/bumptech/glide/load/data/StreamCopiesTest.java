package com.bumptech.glide.load.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StreamCopiesTest {

    @Test
    public void rewinderStartsOverOnEveryCall() throws Exception {
        LruArrayPool pool = new LruArrayPool();
        DataRewinder<InputStream> rewinder = new InputStreamRewinder.Factory(pool)
                .build(new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        InputStream in = rewinder.rewindAndGet();
        assertEquals(1, in.read());
        assertEquals(2, in.read());
        assertEquals(1, rewinder.rewindAndGet().read());
        rewinder.cleanup();
    }

    @Test
    public void bufferedWritesKeepTheirOrder() throws Exception {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        BufferedOutputStream out = new BufferedOutputStream(sink, new LruArrayPool(), 4);
        out.write(1);
        out.write(new byte[]{2, 3, 4, 5, 6});
        out.write(new byte[]{7, 8, 9, 10, 11, 12}, 0, 6);
        out.close();
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, sink.toByteArray());
    }
}
