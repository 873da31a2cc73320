/*
 * Background task that loads only the user's Trakt collection and passes it to a ShowsListener in
 * onPostExecute, reporting failure instead when the request is unauthorized. Unlike AllShowsTask
 * it neither merges watched shows nor removes duplicates.
 */
package se.ja1984.twee.trakt.tasks.get;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.uwetrottmann.trakt.v2.TraktV2;
import com.uwetrottmann.trakt.v2.entities.BaseShow;
import com.uwetrottmann.trakt.v2.enums.Extended;
import com.uwetrottmann.trakt.v2.exceptions.OAuthUnauthorizedException;

import java.util.ArrayList;

import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.trakt.tasks.TraktTask;
import se.ja1984.twee.utils.ServiceUtils;

public class ShowsTask extends TraktTask {

    private boolean sort;

    private ShowsListener listener;
    private ArrayList<BaseShow> shows = new ArrayList<>();
    private ArrayList<BaseShow> userShows = new ArrayList<>();
    private TraktV2 trakt;


    /**
     * Builds the authorized client from the context field the superclass constructor stored;
     * silent is set to true by both constructors.
     */
    public ShowsTask(TraktManager manager, Fragment fragment, ShowsListener listener, boolean sort) {
        super(manager, fragment);

        this.sort = sort;
        this.listener = listener;
        this.silent = true;
        this.trakt = ServiceUtils.getTraktV2WithAuth(context);
    }

    public ShowsTask(TraktManager manager, Fragment fragment, ShowsListener listener, boolean sort, Context context) {
        super(manager, fragment, context);

        this.sort = sort;
        this.listener = listener;
        this.silent = true;
        this.trakt = ServiceUtils.getTraktV2WithAuth(this.context);
    }

    @Override
    protected boolean doTraktStuffInBackground() {

        try {
            // The cast requires the returned list to be an ArrayList. If the call throws, the task
            // fails and the listener is not called.
            shows = (ArrayList<BaseShow>) trakt.sync().collectionShows(Extended.FULL);
        } catch (OAuthUnauthorizedException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The listener gets the list exactly as Trakt returned it, with no deduplication or
        // filtering.
        if (result) {
            listener.onShows(shows);
        }
    }

    /**
     * A separate nested interface, so an implementation of AllShowsTask.ShowsListener does not
     * satisfy this type.
     */
    public interface ShowsListener {
        void onShows(ArrayList<BaseShow> shows);
    }

}
