package se.ja1984.twee.Activities.Services;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import se.ja1984.twee.Activities.AsyncTasks.AddShowTask;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.Activities.TraktBackgroundFragment;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.trakt.tasks.post.EpisodeWatchedTask;
import se.ja1984.twee.trakt.tasks.post.RemoveShowTask;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Keys;
import se.ja1984.twee.utils.Utils;

/**
 * What the screens do to a show of the selected profile. Changes are written to the database and,
 * when Trakt is enabled and signed in, sent on to Trakt by its tasks.
 */
public class ShowService {

    private Context _context;

    public ShowService(Context context) {
        _context = context;
    }

    private DatabaseHandler db() {
        return DatabaseHandler.getInstance(_context);
    }

    private boolean useTrakt() {
        return Utils.traktEnabled && Boolean.TRUE.equals(Utils.signedInToTrakt);
    }

    private void queue(Fragment fragment, String seriesId, int season, Integer episode, boolean watched) {
        TraktManager manager = TraktManager.getInstance();
        manager.addToQueue(episode == null
                ? new EpisodeWatchedTask(manager, fragment, seriesId, season, watched)
                : new EpisodeWatchedTask(manager, fragment, seriesId, season, episode, watched));
    }

    /**
     * Downloads the show from TheTVDB into my shows, unwatched; taskCompleted gets the show, or
     * null when it could not be added.
     */
    public void addNewShow(boolean displayNotification, String country, String seriesId, TaskCompleted taskCompleted) {
        new AddShowTask(_context, displayNotification, taskCompleted, country, false, Keys.LIST_MYSHOWS)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, seriesId);
        if (useTrakt())
            new se.ja1984.twee.trakt.tasks.post.AddShowTask(_context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, seriesId);
    }

    /**
     * Removes the show with its episodes and labels; on Trakt from the collection and/or the
     * watched history as asked.
     */
    public void delete(String seriesId, boolean removeCollection, boolean removeHistory, String name) {
        db().DeleteShow(seriesId);
        if (useTrakt() && (removeCollection || removeHistory))
            new RemoveShowTask(_context, seriesId, name, removeCollection, removeHistory).execute();
    }

    public boolean isShowInList(String seriesId) {
        return db().GetShowById(seriesId) != null;
    }

    /**
     * id is the show's row id (ExtendedSeries.getID()); list is one of Keys.LIST_*.
     */
    public void moveToList(int id, String list) {
        db().MoveShowToList(id, list);
    }

    public void moveToProfile(String seriesId, Integer profileId) {
        db().MoveShowToProfile(seriesId, profileId);
    }

    /**
     * episodeId is the episode's row id.
     */
    public void markEpisodeAsWatched(String episodeId, String seriesId, int season, int episode, boolean watched, Fragment fragment) {
        db().ToggleEpisodeWatched(episodeId, watched);
        if (useTrakt())
            queue(fragment, seriesId, season, episode, watched);
    }

    /**
     * Sends an episode's watched state to Trakt only (the logged requests, already stored here).
     */
    public void markEpisodeAsWatched(String seriesId, Integer season, Integer episode, Boolean watched) {
        if (useTrakt())
            queue(new TraktBackgroundFragment(), seriesId, season, episode, watched);
    }

    /**
     * The season's aired episodes; updateDatabase false sends it to Trakt only.
     */
    public void setSeasonAsWatched(String seriesId, int season, boolean watched, boolean updateDatabase) {
        if (updateDatabase)
            db().SetSeasonAsWatched(seriesId, season, watched);
        if (useTrakt())
            queue(new TraktBackgroundFragment(), seriesId, season, null, watched);
    }

    /**
     * Every aired episode of the show.
     */
    public void setShowAsWatched(String seriesId, boolean watched) {
        db().SetShowAsWatched(seriesId, watched);
        if (!useTrakt())
            return;
        ArrayList<String> seasons = new ArrayList<>();
        for (Episode episode : db().GetOnlyAiredEpisodes(seriesId)) {
            if (!seasons.contains(episode.getSeason())) {
                seasons.add(episode.getSeason());
                queue(new TraktBackgroundFragment(), seriesId, Integer.parseInt(episode.getSeason()), null, watched);
            }
        }
    }

    /**
     * The oldest aired unwatched episode; an Episode with id 0 when the show is caught up.
     */
    public Episode getNextEpisodeToWatch(String seriesId) {
        return db().GetNextEpisodeToWatch(seriesId);
    }

    public void like(String seriesId) {
        db().SetShowLiked(seriesId, true);
    }

    public void unlike(String seriesId) {
        db().SetShowLiked(seriesId, false);
    }

    /**
     * The show's country code from Trakt's summary (looked up by IMDB id), null when unknown.
     */
    public String getShowCountry(Series show) throws IOException {
        if (Utils.StringIsNullOrEmpty(show.getImdbId()))
            return null;
        Request request = new Request.Builder()
                .url(String.format(Keys.TRAKT_SUMMARY, show.getImdbId()))
                .addHeader("trakt-api-key", "YOUR_TRAKT_API_KEY")
                .addHeader("trakt-api-version", "2")
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        try {
            if (!response.isSuccessful())
                return null;
            JsonElement country = new JsonParser().parse(response.body().string()).getAsJsonObject().get("country");
            return country == null || country.isJsonNull() ? null : country.getAsString();
        } finally {
            response.close();
        }
    }

    public void updateShowCountry(Series show) throws IOException {
        String country = getShowCountry(show);
        if (Utils.StringIsNullOrEmpty(country))
            return;
        show.setCountry(country);
        db().UpdateShowCountry(show.getSeriesId(), country);
    }

    /**
     * Shows that had no coming episode before the update and have one after it got a new air
     * date: they leave the archive when the user wants that, and are notified when asked.
     */
    public void checkIfShowGotNewAirTime(ArrayList<Series> before, ArrayList<Series> after, Boolean showNotification) {
        ArrayList<Series> newAirTimes = new ArrayList<>();
        for (Series show : after) {
            if (Utils.StringIsNullOrEmpty(show.getNextAirDate()))
                continue;
            for (Series old : before) {
                if (old.getSeriesId().equals(show.getSeriesId()) && Utils.StringIsNullOrEmpty(old.getNextAirDate())) {
                    newAirTimes.add(show);
                    break;
                }
            }
        }
        for (Series show : newAirTimes) {
            if (Boolean.TRUE.equals(Utils.unArchiveShowsWithAirDate) && Keys.LIST_ARCHIVE.equals(show.getList()))
                moveToList(show.getID(), Keys.LIST_MYSHOWS);
        }
        if (!showNotification || newAirTimes.isEmpty())
            return;
        NotificationService notificationService = new NotificationService(_context);
        if (newAirTimes.size() == 1)
            notificationService.sendNotification(newAirTimes.get(0));
        else
            notificationService.sendMultipleShowsNotification(newAirTimes);
    }

    public int getNumberOfEpisodesAiringToday() {
        return db().GetTodaysEpisodes().size();
    }
}
