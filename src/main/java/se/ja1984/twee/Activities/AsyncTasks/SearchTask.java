package se.ja1984.twee.Activities.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.dto.TraktSearchResult;
import se.ja1984.twee.utils.Keys;

/**
 * Searches Trakt's shows by name. The result is an empty list when nothing matches and null when
 * Trakt cannot be reached or answers with an error, which makes SearchFragment try thetvdb.
 */
public class SearchTask extends AsyncTask<String, Void, ArrayList<TraktSearchResult>> {
    Context context;
    TaskCompleted<ArrayList<TraktSearchResult>> taskCompleted;

    public SearchTask(Context context, TaskCompleted<ArrayList<TraktSearchResult>> taskCompleted) {
        this.context = context;
        this.taskCompleted = taskCompleted;
    }

    @Override
    protected void onPostExecute(ArrayList<TraktSearchResult> result) {
        taskCompleted.onTaskComplete(result);
    }

    @Override
    protected ArrayList<TraktSearchResult> doInBackground(String... params) {
        try {
            return TrendingTask.loadShowList(String.format(Keys.TRAKT_SEARCHURL, URLEncoder.encode(params[0], "UTF-8")));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
