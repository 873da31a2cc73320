/*
 * Holds one process-wide coordinator for Trakt requests: a queue of TraktTask objects that runs
 * one task at a time, and a list of TraktListener observers told about request progress and show
 * changes. create must be called before getInstance returns anything but null, and each call to
 * create replaces the instance and starts over with an empty queue and no listeners. addToQueue
 * starts a task only when the queue was empty, and onAfterTraktRequest with removeFromQueue drops
 * the head and starts the next, so tasks run in the order they were added.
 */
package se.ja1984.twee.trakt;

import android.content.Context;

import com.uwetrottmann.trakt.v2.entities.BaseShow;

import java.util.ArrayList;

import se.ja1984.twee.trakt.tasks.TraktTask;
import se.ja1984.twee.trakt.tasks.get.UpdateShowsTask;

public class TraktManager {
    private static TraktManager traktManager = null;
    /**
     * Static, so the queue and listeners live as long as the process; index 0 is always the task
     * currently running.
     */
    private static ArrayList<TraktTask> tasks;
    private static ArrayList<TraktListener> listeners;
    private Context context;

    public static boolean startUpdate = false;

    public static synchronized TraktManager getInstance() {
        if (TraktManager.traktManager == null)
            return null;
        return traktManager;
    }

    private TraktManager(Context c) {
        this.context = c;
    }

    public Context getContext() {
        return context;
    }

    public static void create(Context context) {
        traktManager = new TraktManager(context);
        tasks = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    /**
     * An empty list takes the listener directly; otherwise it is added once as soon as the loop
     * meets an existing listener of a different class, and not at all if every listener shares its
     * class. The break stops iteration right after adding, which avoids modifying the list while
     * still looping over it.
     */
    public void addObserver(TraktListener listener) {
        if (listeners.size() == 0)
            listeners.add(listener);

        for (TraktListener oldListener : listeners) {
            if (!oldListener.getClass().equals(listener.getClass())) {
                listeners.add(listener);
                break;
            }
        }
    }

    public void removeObserver(TraktListener listener) {
        listeners.remove(listener);
    }

    /**
     * Per-listener callbacks are forwarded only while that listener is still registered, so a
     * removed fragment is not called.
     */
    public void onBeforeTraktRequest(TraktListener fragment) {
        if (listeners.contains(fragment))
            fragment.onBeforeTraktRequest();
    }

    /**
     * Example: with queue [A, B] and removeFromQueue true, A is removed and the object returned by
     * B's inQueue() is executed; with removeFromQueue false the queue is untouched and A stays
     * current.
     */
    public synchronized void onAfterTraktRequest(TraktListener fragment, boolean success, boolean removeFromQueue) {
        //Check if we should remove tasks from queue
        if (!tasks.isEmpty() && removeFromQueue) {
            tasks.remove(0);
            if (!tasks.isEmpty())
                tasks.get(0).inQueue().execute();
        }

        if (listeners.contains(fragment))
            fragment.onAfterTraktRequest(success);
    }

    public void onErrorTraktRequest(TraktListener fragment, Exception exception) {
        if (listeners.contains(fragment))
            fragment.onErrorTraktRequest(exception);
    }

    public void onShowUpdated(BaseShow show) {
        for (TraktListener listener : listeners) {
            listener.onShowUpdated(show);
        }
    }

    public void onLoggedRequestCompleted(int requestCode) {
        for (TraktListener listener : listeners) {
            listener.onLoggedRequestCompleted(requestCode);
        }
    }

    public void onShowRemoved(BaseShow show) {
        for (TraktListener listener : listeners) {
            listener.onShowRemoved(show);
        }
    }

    /**
     * Only a task added to an empty queue is started here; later ones wait until
     * onAfterTraktRequest removes the head.
     */
    public synchronized void addToQueue(TraktTask task) {
        tasks.add(task);
        if (tasks.size() == 1)
            task.inQueue().execute();
    }

    /**
     * True only while an UpdateShowsTask sits at the head of the queue, which is the one currently
     * running.
     */
    public boolean isUpdateTaskRunning() {
        return !tasks.isEmpty() && tasks.get(0) instanceof UpdateShowsTask;
    }

    public TraktTask getCurrentTask() {
        return tasks.isEmpty() ? null : tasks.get(0);
    }


    public interface TraktListener {

        void onShowRemoved(BaseShow show);

        void onShowUpdated(BaseShow show);

        void onBeforeTraktRequest();

        void onAfterTraktRequest(boolean success);

        void onErrorTraktRequest(Exception exception);

        void onLoggedRequestCompleted(int requestId);
    }

}
