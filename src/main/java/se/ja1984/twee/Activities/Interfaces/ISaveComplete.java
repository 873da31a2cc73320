package se.ja1984.twee.Activities.Interfaces;

/**
 * AddShowListener.onAddShow uses this to report when saving ends.
 */
public interface ISaveComplete {
    /**
     * A callback indicating that the process is done.
     *
     * @param result the result of the process
     */
    void done(String result);
}
