package se.ja1984.twee.Activities.Interfaces;

/**
 * A callback interface for AsyncTask to call when the task is done. <T> is the return type of the value that is passed into this.onTaskComplete.
 */
public interface TaskCompleted<T> {
    /**
     * A callback indicating that the process is done.
     */
    void onTaskComplete(T result);
}
