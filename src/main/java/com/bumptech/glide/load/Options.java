package com.bumptech.glide.load;

import java.security.MessageDigest;

public final class Options implements g_2 {
    private final b.c.a_2<h_2<?>, Object> values = new c.b.a.s.b_2<>();

    /**
     * The unchecked cast holds because e() always stores each value under a key of the same type
     * T.
     */
    @SuppressWarnings("unchecked")
    private static <T> void f(h_2<T> key,
                              Object value,
                              MessageDigest messageDigest) {
        key.g((T) value, messageDigest);
    }

    @Override
    public void b(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            h_2<?> key = values.i(i);
            Object value = values.m(i);
            f(key, value, messageDigest);
        }
    }

    /**
     * Uses containsKey rather than a null test, so a stored null comes back as null. The fallback
     * option.c() is used only when the key was never set.
     */
    @SuppressWarnings("unchecked")
    public <T> T c(h_2<T> option) {
        return values.containsKey(option)
                ? (T) values.get(option) : option.c();
    }

    public void d(Options options) {
        values.j(options.values);
    }

    public <T> Options e(h_2<T> option, T value) {
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash depend only on the stored key/value map.
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }
}
