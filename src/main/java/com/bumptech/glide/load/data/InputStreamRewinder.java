package com.bumptech.glide.load.m;

import com.bumptech.glide.load.p.c.r;

import java.io.IOException;
import java.io.InputStream;

public final class k implements e_2<InputStream> {
    private final r a;

    k(InputStream stream, com.bumptech.glide.load.n.a0.b_2 pool) {
        this.a = new r(stream, pool);
        // Marks with a 5 MiB read limit so a() can rewind. By InputStream mark rules, reading
        // further than that before a reset may invalidate the mark.
        this.a.mark(5 * 1024 * 1024);
    }

    @Override
    public void b() {
        a.g();
    }

    @Override
    public InputStream a() throws IOException {
        // Every a() call rewinds to the marked start, so each consumer reads from the beginning.
        a.reset();
        return a;
    }

    public static final class a_2 implements e_2.a_2<InputStream> {
        private final com.bumptech.glide.load.n.a0.b_2 a;

        public a_2(com.bumptech.glide.load.n.a0.b_2 byteArrayPool) {
            this.a = byteArrayPool;
        }

        @Override
        public Class<InputStream> a() {
            return InputStream.class;
        }

        @Override
        public e_2<InputStream> b(InputStream data) {
            return new k(data, a);
        }
    }
}
