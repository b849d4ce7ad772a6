/*
 * Buffers writes in a byte array borrowed from an ArrayPool and passes them to the wrapped stream
 * in chunks. Small writes fill the buffer, which is written out when it becomes full or on flush.
 * A write at least as large as the buffer, arriving when the buffer is empty, goes straight
 * through. close flushes, closes the wrapped stream and returns the array to the pool, after which
 * buf is null.
 */
package com.bumptech.glide.load.data;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.OutputStream;

public final class BufferedOutputStream extends OutputStream {
    /**
     * count is the number of bytes buffered in buf, kept within 0..buf.length. The buffer is written
     * out as soon as count reaches buf.length.
     */
    private int count;
    private final OutputStream out;
    private byte[] buf;
    private ArrayPool pool;

    public BufferedOutputStream(OutputStream out, ArrayPool pool) {
        // The default buffer is 64 × 1024 = 65,536 bytes.
        this(out, pool, 64 * 1024);
    }

    BufferedOutputStream(OutputStream out, ArrayPool pool, int bufferSize) {
        this.out = out;
        this.pool = pool;
        // All later checks use buf.length, not bufferSize, to decide when the buffer is full.
        buf = pool.get(bufferSize, byte[].class);
    }

    @Override
    public void close() throws IOException {
        // If flush or out.close throws, release() is skipped and the buffer is not handed back to
        // the pool.
        try {
            flush();
        } finally {
            out.close();
        }
        release();
    }

    @Override
    public void flush() throws IOException {
        flushBuffer();
        // After the buffered bytes are handed to out, out.flush pushes them further down the
        // wrapped stream.
        out.flush();
    }

    @Override
    public void write(int oneByte) throws IOException {
        // Here count is always below buf.length, because flushIfFull empties the buffer the moment
        // it fills.
        buf[count++] = (byte) oneByte;
        flushIfFull();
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
            if (count == 0 && remaining >= buf.length) {
                out.write(buffer, currentOffset, remaining);
                return;
            }

            // Example: with a 65,536-byte buffer already holding 60,000 bytes, a 10,000-byte write
            // copies 5,536, flushes, then loops and buffers the remaining 4,464.
            int numToWrite = Math.min(remaining, buf.length - count);
            System.arraycopy(buffer, currentOffset, buf, count, numToWrite);
            count += numToWrite;
            written += numToWrite;
            // A full buffer is written out before the next pass of the loop, so that pass starts
            // with count at 0 and can take the direct path.
            flushIfFull();
        } while (written < length);
    }

    private void flushIfFull() throws IOException {
        if (count == buf.length) {
            flushBuffer();
        }
    }

    private void flushBuffer() throws IOException {
        // With nothing buffered this writes nothing, though flush() still calls out.flush.
        if (count > 0) {
            out.write(buf, 0 /*byteOffset*/, count /*byteCount*/);
            count = 0;
        }
    }

    /**
     * Nulling buf means a second close never hands the same array back twice.
     */
    private void release() {
        if (buf != null) {
            pool.put(buf);
            buf = null;
        }
    }
}
