/*
 * Sends watched or unwatched marks for episodes of one show to Trakt, or stores them as logged
 * requests when the user is offline. The constructors fill one season number and a map from
 * episode number to watched flag. doTraktStuffInBackground splits those entries into an
 * add-to-history batch and a delete-from-history batch, and doOfflineTraktStuff writes one
 * database record per entry. A loggedId above -1 marks a request replayed from that log, and it is
 * reported back to the manager after success.
 */
package se.ja1984.twee.trakt.tasks.post;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.uwetrottmann.trakt.v2.TraktV2;
import com.uwetrottmann.trakt.v2.entities.BaseShow;
import com.uwetrottmann.trakt.v2.entities.ShowIds;
import com.uwetrottmann.trakt.v2.entities.SyncEpisode;
import com.uwetrottmann.trakt.v2.entities.SyncItems;
import com.uwetrottmann.trakt.v2.entities.SyncSeason;
import com.uwetrottmann.trakt.v2.entities.SyncShow;
import com.uwetrottmann.trakt.v2.exceptions.OAuthUnauthorizedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.LoggedTraktRequest;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.trakt.tasks.TraktTask;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.ServiceUtils;
import se.ja1984.twee.utils.Utils;

/**
 * Background tasks that marks episodes as seen or unseen on Trakt
 */
public class EpisodeWatchedTask extends TraktTask {

    /**
     * Database id of a replayed logged request; -1 means the task did not come from the log, so
     * onPostExecute skips onLoggedRequestCompleted.
     */
    private int loggedId = -1;
    /**
     * Set only through setShow; when it is non-null, it is passed to onShowUpdated after success.
     */
    private BaseShow show;
    /**
     * Parallel to seasons: entry i maps episode numbers in seasons[i] to their watched flag. Each
     * constructor adds exactly one entry.
     */
    private List<Map<Integer, Boolean>> listWatched = new ArrayList<Map<Integer, Boolean>>();
    private String tvdbId;
    private int[] seasons;

    /**
     * <p>Marks one specific episode as watched</p>
     *
     * @param manager - Track Mananger
     * @param fragment - Fragment does stuff
     * @param tvdbId - tvdbID
     * @param season - What season?
     * @param episode - What episode?
     * @param watched - Watched or not watched?
     */
    public EpisodeWatchedTask(TraktManager manager, Fragment fragment, String tvdbId,
                              int season, int episode, boolean watched) {
        super(manager, fragment);

        this.tvdbId = tvdbId;
        this.seasons = new int[]{season};
        this.listWatched.add(new HashMap<Integer, Boolean>());
        this.listWatched.get(0).put(episode, watched);

    }

    /**
     * <p>This is run when trying to action of item that has been queued (an unknow (a) amount of
     * time)</p>
     * @param manager - TraktManager
     * @param fragment - Fragment that does stuff
     * @param tvdbId - tvdbId
     * @param season - Ssssssssseason?
     * @param episode - Episode number
     * @param watched - Watched or not?
     * @param loggedId - ID in the Database where this action is stored
     * @param context - Context!
     */
    public EpisodeWatchedTask(TraktManager manager, Fragment fragment, String tvdbId,
                              int season, int episode, boolean watched, int loggedId, Context context) {
        super(manager, fragment, context);

        this.tvdbId = tvdbId;
        this.seasons = new int[]{season};
        this.listWatched.add(new HashMap<Integer, Boolean>());
        this.listWatched.get(0).put(episode, watched);
        // Kept so that a successful run can report this logged request as completed.
        this.loggedId = loggedId;

    }

    /**
     * <p>Marks whole season as watched</p>
     *
     * @param manager - Track Mananger
     * @param fragment - Fragment does stuff
     * @param tvdbId - tvdbID
     * @param season - What season?
     * @param watched - Watched or not watched?
     */
    public EpisodeWatchedTask(TraktManager manager, Fragment fragment, String tvdbId,
                              int season, boolean watched) {
        super(manager, fragment);
        Series show = null;
        try {
            show = DatabaseHandler.getInstance(context).GetShowById(tvdbId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reads the show's aired episodes from the local database, using the context set by the
        // superclass constructor.
        ArrayList<Episode> episodes = DatabaseHandler.getInstance(context).
                GetOnlyAiredEpisodes(show.getSeriesId());

        this.tvdbId = tvdbId;
        this.seasons = new int[]{season};
        this.listWatched.add(new HashMap<Integer, Boolean>());

        // Collects the list positions of aired episodes whose season string parses to the
        // requested season; only the number of them is used below.
        ArrayList<Integer> episodeIds = new ArrayList<>();

        for(int i = 0; i < episodes.size(); i ++) {
            Episode ep = episodes.get(i);
            if(Integer.parseInt(ep.getSeason()) == season) {
                episodeIds.add(i);
            }

        }

        // Keys run from 1 up to that count, so a season with 10 aired episodes yields entries 1 to
        // 10, all with the same watched flag.
        for(int i = 1; i <= episodeIds.size(); i++) {
            this.listWatched.get(0).put(i, watched);
        }

    }

    /**
     * Whole-season variant that passes the given context to the superclass; it builds its entries
     * the same way as the constructor above.
     */
    public EpisodeWatchedTask(TraktManager manager, Fragment fragment, String tvdbId,
                              int season, boolean watched, int loggedId, Context context) {
        super(manager, fragment, context);
        Series show = null;
        try {
            show = DatabaseHandler.getInstance(context).
                    GetShowById(tvdbId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<Episode> episodes = DatabaseHandler.getInstance(context).
                GetOnlyAiredEpisodes(show.getSeriesId());

        this.tvdbId = tvdbId;
        this.seasons = new int[]{season};
        this.listWatched.add(new HashMap<Integer, Boolean>());

        ArrayList<Integer> episodeIds = new ArrayList<>();

        for(int i = 0; i < episodes.size(); i ++) {
            Episode ep = episodes.get(i);
            if(Integer.parseInt(ep.getSeason()) == season) {
                episodeIds.add(i);
            }

        }

        for(int i = 1; i <= episodeIds.size(); i++) {
            this.listWatched.get(0).put(i, watched);
        }

    }
    @Override
    protected boolean doTraktStuffInBackground() {
        // Two batches for the same show; tvdbId must parse as an int, or a NumberFormatException
        // is thrown here.
        SyncItems itemsWatched = new SyncItems()
                .shows(new SyncShow().id(ShowIds.tvdb(Integer.parseInt(tvdbId))));

        SyncItems itemsUnwatched = new SyncItems()
                .shows(new SyncShow().id(ShowIds.tvdb(Integer.parseInt(tvdbId))));

        // The counts decide which of the two sync calls run, so an empty batch is never sent.
        int countWatched = 0;
        int countUnwatched = 0;

        // Loop all seasons
        for(int i = 0; i < seasons.length; i ++) {
            Map<Integer, Boolean> map = listWatched.get(i);
            Iterator<Integer> it = map.keySet().iterator();

            // Loop all episodes in each season
            while(it.hasNext()) {
                Integer episode = it.next();

                Boolean watched = map.get(episode);

                if(watched) {
                    countWatched ++;
                    // Sets season seasons[i] on the show and attaches the episode to the first
                    // season entry in the show's list; unwatched entries go to the other batch in
                    // the same way.
                    itemsWatched.shows.get(0).seasons(new SyncSeason().number(seasons[i]));
                    itemsWatched.shows.get(0).seasons.get(0).episodes(new SyncEpisode().number(episode));
                } else {
                    countUnwatched ++;
                    itemsUnwatched.shows.get(0).seasons(new SyncSeason().number(seasons[i]));
                    itemsUnwatched.shows.get(0).seasons.get(0).episodes(new SyncEpisode().number(episode));
                }

            }

        }

        // Both calls share one authenticated client. An OAuthUnauthorizedException is only printed
        // and the method still returns true, so onPostExecute treats the run as a success.
        TraktV2 trakt = ServiceUtils.getTraktV2WithAuth(context);

        try {
            if(countWatched > 0)
                trakt.sync().addItemsToWatchedHistory(itemsWatched);
            if(countUnwatched > 0)
                trakt.sync().deleteItemsFromWatchedHistory(itemsUnwatched);
        } catch (OAuthUnauthorizedException e) {
            e.printStackTrace();
        }

        return true;
    }
    @Override
    protected boolean doOfflineTraktStuff() {
        Log.d("Twee Trakt", "User is offline, log requests!");

        // Loop all seasons
        for(int i = 0; i < seasons.length; i ++) {
            Map<Integer, Boolean> map = listWatched.get(i);
            Iterator<Integer> it = map.keySet().iterator();

            // Loop all episodes in each season
            while(it.hasNext()) {
                Integer episode = it.next();

                Boolean watched = map.get(episode);

                // Each map entry becomes one request tagged with Utils.selectedProfile, holding
                // the show id, season, episode and flag.
                LoggedTraktRequest req = new LoggedTraktRequest(tvdbId, seasons[i], episode, watched, Utils.selectedProfile);

                // Save for later
                DatabaseHandler.getInstance(context).AddTraktRequest(req);

            }

        }

        // The return value comes from the TraktTask default offline handling.
        return super.doOfflineTraktStuff();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // After the superclass handling, a successful run notifies the manager about the show if
        // one was set, and reports a replayed request by its loggedId.
        if(success) {
            if(show != null)
                tm.onShowUpdated(show);

        }
        if(success && this.loggedId > -1) {
            tm.onLoggedRequestCompleted(this.loggedId);
        }
    }

    public BaseShow getShow() {
        return show;
    }

    public void setShow(BaseShow _show) {
        this.show = _show;
    }
}
