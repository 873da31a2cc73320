package se.ja1984.twee.Activities.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonParser;

import java.util.ArrayList;

import okhttp3.Response;

import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.dto.TraktSearchResult;
import se.ja1984.twee.utils.Keys;

/**
 * Loads one show from Trakt by its id and hands it back as a one-item list. An unknown id gives an
 * empty list; an unreachable Trakt or any other error gives null.
 */
public class LoadShowTask extends AsyncTask<String, Void, ArrayList<TraktSearchResult>> {
    Context context;
    TaskCompleted<ArrayList<TraktSearchResult>> taskCompleted;

    public LoadShowTask(Context context, TaskCompleted<ArrayList<TraktSearchResult>> taskCompleted) {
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
            Response response = TrendingTask.callTrakt(String.format(Keys.TRAKT_SUMMARY, params[0]));
            String json = response.body().string();
            ArrayList<TraktSearchResult> results = new ArrayList<>();
            if (response.code() == 404) return results;
            if (!response.isSuccessful()) return null;

            results.add(TraktSearchResult.fromShow(new JsonParser().parse(json).getAsJsonObject()));
            return results;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
