/*
 * Background task that loads the user's Trakt shows from both the watched and the collection
 * lists, merges them into one list without duplicates, and hands it to a ShowsListener in
 * onPostExecute. The merge keeps watched shows first, then collected shows not already present,
 * keyed on TVDB id. If a request is unauthorized the task reports failure and the listener is not
 * called.
 */
package se.ja1984.twee.trakt.tasks.get;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.uwetrottmann.trakt.v2.TraktV2;
import com.uwetrottmann.trakt.v2.entities.BaseShow;
import com.uwetrottmann.trakt.v2.enums.Extended;
import com.uwetrottmann.trakt.v2.exceptions.OAuthUnauthorizedException;

import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.trakt.tasks.TraktTask;
import se.ja1984.twee.utils.ServiceUtils;
import se.ja1984.twee.utils.Utils;

public class AllShowsTask extends TraktTask {

    private boolean sort;

    private ShowsListener listener;
    private ArrayList<BaseShow> shows = new ArrayList<>();
    private ArrayList<BaseShow> userShows = new ArrayList<>();
    private TraktV2 trakt;


    /**
     * Builds the authorized client from the context field the superclass constructor stored.
     */
    public AllShowsTask(TraktManager manager, Fragment fragment, ShowsListener listener, boolean sort) {
        super(manager, fragment);

        this.sort = sort;
        this.listener = listener;
        this.silent = true;
        this.trakt = ServiceUtils.getTraktV2WithAuth(context);
    }

    /**
     * Same as the other constructor, but with an explicit context passed to the superclass.
     */
    public AllShowsTask(TraktManager manager, Fragment fragment, ShowsListener listener, boolean sort, Context context) {
        super(manager, fragment, context);

        this.sort = sort;
        this.listener = listener;
        this.silent = true;
        this.trakt = ServiceUtils.getTraktV2WithAuth(this.context);
    }

    @Override
    protected boolean doTraktStuffInBackground() {

        try {
            // Both lists are fetched before any merging, so an unauthorized failure in either call
            // leaves shows empty and returns false.
            List<BaseShow> collectedShows = trakt.sync().collectionShows(Extended.FULL);
            List<BaseShow> watchedShows = trakt.sync().watchedShows(Extended.FULL);

            // Example: watched TVDB ids [100, 200] and collected [200, 300] give shows [100, 200,
            // 300].
            for (BaseShow show : watchedShows) {
                if (!showIsInList(show)) {
                    shows.add(show);
                }
            }
            // Collected shows are deduplicated the same way, so a show that is both watched and
            // collected appears once.
            for (BaseShow show : collectedShows) {
                if (!showIsInList(show)) {
                    shows.add(show);
                }
            }


        } catch (OAuthUnauthorizedException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // result is false only when a fetch was unauthorized.
        if (result) {
            listener.onShows(shows);
        }
    }

    // Shows without a TVDB id are treated as already listed so they are skipped
    private boolean showIsInList(BaseShow newShow) {
        if (!Utils.showHasTvdbId(newShow)) {
            return true;
        }
        // Linear scan per show; ids are compared as strings, so equal values match regardless of
        // the id objects' identity.
        for (BaseShow show : shows) {
            if (show.show.ids.tvdb.toString().equals(newShow.show.ids.tvdb.toString())) {
                return true;
            }
        }
        return false;
    }


    public interface ShowsListener {
        void onShows(ArrayList<BaseShow> shows);
    }

}
