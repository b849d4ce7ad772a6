/*
 * Single callback with no arguments, called through onDone.
 */
package app.activity.lifecycle;

public interface DoneCallback {
    void onDone();
}
