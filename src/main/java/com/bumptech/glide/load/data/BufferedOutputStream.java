package com.bumptech.glide.load.data;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.OutputStream;

public final class BufferedOutputStream extends OutputStream {
    /**
     * e is the number of bytes buffered in c, kept within 0..c.length. The buffer is written out
     * as soon as e reaches c.length.
     */
    private int e;
    private final OutputStream b;
    private byte[] c;
    private ArrayPool d;

    public BufferedOutputStream(OutputStream out, ArrayPool pool) {
        // The default buffer is 64 × 1024 = 65,536 bytes.
        this(out, pool, 64 * 1024);
    }

    BufferedOutputStream(OutputStream out, ArrayPool pool, int bufferSize) {
        this.b = out;
        this.d = pool;
        c = pool.get(bufferSize, byte[].class);
    }

    @Override
    public void close() throws IOException {
        // If flush or b.close throws, g() is skipped and the buffer is not handed back to the
        // pool.
        try {
            flush();
        } finally {
            b.close();
        }
        g();
    }

    @Override
    public void flush() throws IOException {
        c();
        b.flush();
    }

    @Override
    public void write(int oneByte) throws IOException {
        c[e++] = (byte) oneByte;
        e();
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0 /*offset*/, buffer.length);
    }

    @SuppressWarnings("PMD.AvoidArrayLoops")
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        int written = 0;
        int remaining;

        do {
            // Data to write is greater than our current buffer size, so just write it directly.
            remaining = length - written;
            int currentOffset = offset + written;
            // The buffer is bypassed only when it is empty, so buffered bytes are never written
            // after newer ones.
            if (e == 0 && remaining >= c.length) {
                b.write(buffer, currentOffset, remaining);
                return;
            }

            // Example: with a 65,536-byte buffer already holding 60,000 bytes, a 10,000-byte write
            // copies 5,536, flushes, then loops and buffers the remaining 4,464.
            int numToWrite = Math.min(remaining, c.length - e);
            System.arraycopy(buffer, currentOffset, c, e, numToWrite);
            e += numToWrite;
            written += numToWrite;
            e();
        } while (written < length);
    }

    private void e() throws IOException {
        if (e == c.length) {
            c();
        }
    }

    private void c() throws IOException {
        if (e > 0) {
            b.write(c, 0 /*byteOffset*/, e /*byteCount*/);
            e = 0;
        }
    }

    /**
     * Nulling c means a second close never hands the same array back twice.
     */
    private void g() {
        if (c != null) {
            d.put(c);
            c = null;
        }
    }
}
