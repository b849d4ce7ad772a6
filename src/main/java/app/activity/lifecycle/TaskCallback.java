/*
 * Base callback in which onStart and onFinish must be implemented, while onError does nothing
 * unless overridden.
 */
package app.activity.lifecycle;

public abstract class TaskCallback {
    public void onError(Throwable e){

    }

    public abstract void onStart();

    public abstract void onFinish();
}
