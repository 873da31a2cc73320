/*
 * Fetches the unwatched episodes since a date and groups them for the list by inserting a section
 * row whenever the series id changes from the previous episode's. Only consecutive runs are
 * grouped, so the database must return each show's episodes together; interleaved shows would
 * repeat a header.
 */
package se.ja1984.twee.Activities.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.utils.DatabaseHandler;

/**
 * Loads the backlog from the date given to execute ('yyyy-MM-dd'): the unwatched aired episodes,
 * with a separator row (Type 1, the show's name and header) before each show's episodes.
 */
public class GetUnwatchedEpisodesTask extends AsyncTask<String, Void, ArrayList<Episode>> {

    private final TaskCompleted<ArrayList<Episode>> taskCompleted;
    private final Activity activity;

    public GetUnwatchedEpisodesTask(TaskCompleted<ArrayList<Episode>> taskCompleted, Activity activity) {
        this.taskCompleted = taskCompleted;
        this.activity = activity;
    }

    @Override
    protected ArrayList<Episode> doInBackground(String... dates) {
        ArrayList<Episode> rows = new ArrayList<>();
        // previousShow holds the series id of the last episode added. dates[0] must be present,
        // and getSeriesId must not return null, or equals throws.
        String previousShow = "";
        for (Episode episode : DatabaseHandler.getInstance(activity).GetUnwatchedEpisodes(dates[0])) {
            if (!episode.getSeriesId().equals(previousShow)) {
                // The section row copies only the id, name and header of the first episode in each
                // run.
                Episode separator = new Episode();
                separator.Type = Episode.SECTION;
                separator.setSeriesId(episode.getSeriesId());
                separator.setShowName(episode.getShowName());
                separator.setHeader(episode.getHeader());
                rows.add(separator);
                previousShow = episode.getSeriesId();
            }
            rows.add(episode);
        }
        return rows;
    }

    @Override
    protected void onPostExecute(ArrayList<Episode> rows) {
        taskCompleted.onTaskComplete(rows);
    }
}
