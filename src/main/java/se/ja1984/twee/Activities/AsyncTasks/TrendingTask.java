package se.ja1984.twee.Activities.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.dto.TraktSearchResult;
import se.ja1984.twee.utils.Keys;

/**
 * Loads Trakt's trending shows and hands them back on the UI thread, in Trakt's order. Any failure
 * gives null.
 */
public class TrendingTask extends AsyncTask<Void, Void, ArrayList<TraktSearchResult>> {
    Context context;
    TaskCompleted<ArrayList<TraktSearchResult>> taskCompleted;

    public TrendingTask(Context context, TaskCompleted<ArrayList<TraktSearchResult>> taskCompleted) {
        this.context = context;
        this.taskCompleted = taskCompleted;
    }

    @Override
    protected void onPostExecute(ArrayList<TraktSearchResult> result) {
        taskCompleted.onTaskComplete(result);
    }

    /**
     * GET on Trakt's API with the headers DiscoverFragment builds for it.
     */
    static Response callTrakt(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("trakt-api-key", "YOUR_TRAKT_API_KEY")
                .addHeader("trakt-api-version", "2")
                .addHeader("Content-type", "application/json")
                .build();
        return new OkHttpClient().newCall(request).execute();
    }

    /**
     * A list of Trakt's {"show": {...}} items (trending: with "watchers", search: with "type" and
     * "score"), in Trakt's order; null when Trakt cannot be reached or answers with an error.
     */
    static ArrayList<TraktSearchResult> loadShowList(String url) {
        try {
            Response response = callTrakt(url);
            String json = response.body().string();
            if (!response.isSuccessful()) return null;

            ArrayList<TraktSearchResult> results = new ArrayList<>();
            for (JsonElement item : new JsonParser().parse(json).getAsJsonArray()) {
                results.add(TraktSearchResult.fromShow(item.getAsJsonObject().getAsJsonObject("show")));
            }
            return results;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected ArrayList<TraktSearchResult> doInBackground(Void... params) {
        return loadShowList(Keys.TRENDINGURL);
    }
}
