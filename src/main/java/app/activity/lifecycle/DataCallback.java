/*
 * Single callback that passes an integer code together with a byte array.
 */
package app.activity.lifecycle;

public interface DataCallback {
    void onData(int code, byte[] data);
}
