/*
 * Pair of callbacks with no arguments, one for start and one for stop.
 */
package app.activity.lifecycle;

public interface StateListener {
    void onStart();

    void onStop();
}
