/*
 * Reads one list's shows from the database off the UI thread, drops those the status filter
 * excludes, sorts the rest and passes them to the callback. The filter and the comparator read
 * Utils.ShowShows, Utils.PreferedSortOrder and Utils.ignoreTheWhenOrder while the task runs, so
 * these must hold the current settings before execute is called.
 */
package se.ja1984.twee.Activities.AsyncTasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.models.ExtendedSeries;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;

/**
 * Loads the shows of one list of the selected profile, keeps the ones the "shows to list" setting
 * asks for (0 all, 1 continuing, 2 ended) and orders them by the sort setting (0 name, 1 most
 * unwatched episodes first).
 */
public class GetMyShowsTask extends AsyncTask<String, Void, ArrayList<ExtendedSeries>> {

    private final FragmentActivity activity;
    private final TaskCompleted<ArrayList<ExtendedSeries>> taskCompleted;

    public GetMyShowsTask(FragmentActivity activity, TaskCompleted<ArrayList<ExtendedSeries>> taskCompleted) {
        this.activity = activity;
        this.taskCompleted = taskCompleted;
    }

    @Override
    protected ArrayList<ExtendedSeries> doInBackground(String... lists) {
        // lists[0] is the list key, so execute must be given at least one argument.
        ArrayList<ExtendedSeries> shows = DatabaseHandler.getInstance(activity).GetMyShows(lists[0]);
        // Removing through the iterator drops shows while walking the list without a
        // ConcurrentModificationException. Only a status equal to "Ended", ignoring case, counts
        // as ended, and a null status counts as continuing. With ShowShows 1 an "Ended" show is
        // removed; with 2 a "Continuing" one is; with 0 nothing is.
        for (Iterator<ExtendedSeries> it = shows.iterator(); it.hasNext(); ) {
            boolean ended = "Ended".equalsIgnoreCase(it.next().getStatus());
            if ((Utils.ShowShows == 1 && ended) || (Utils.ShowShows == 2 && !ended))
                it.remove();
        }
        Collections.sort(shows, new Comparator<ExtendedSeries>() {
            @Override
            public int compare(ExtendedSeries a, ExtendedSeries b) {
                if (Utils.PreferedSortOrder == 1) {
                    // Subtracting a from b puts the larger backlog first. If a has 2 unwatched and
                    // b has 5, the result is 3, so b sorts before a. Equal backlogs, and every
                    // pair under any other sort order, fall through to the name.
                    int unwatched = unwatched(b) - unwatched(a);
                    if (unwatched != 0)
                        return unwatched;
                }
                return sortName(a).compareToIgnoreCase(sortName(b));
            }
        });
        return shows;
    }

    private static int unwatched(ExtendedSeries show) {
        return show.getTotalEpisodes() - show.getWatchedEpisodes();
    }

    private static String sortName(ExtendedSeries show) {
        // A null name sorts as the empty string, ahead of any named show.
        String name = show.getName() == null ? "" : show.getName();
        // Boolean.TRUE.equals treats a null setting as off. With the setting on, "The Wire" sorts
        // as "Wire", and the comparison ignores case.
        if (Boolean.TRUE.equals(Utils.ignoreTheWhenOrder) && name.toLowerCase().startsWith("the "))
            return name.substring(4);
        return name;
    }

    @Override
    protected void onPostExecute(ArrayList<ExtendedSeries> shows) {
        taskCompleted.onTaskComplete(shows);
    }
}
