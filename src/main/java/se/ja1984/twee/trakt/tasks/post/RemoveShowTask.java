/*
 * Removes one show, by TVDB id, from the Trakt collection, the watched history, or both, on a
 * background thread, as chosen by two flags given at construction. Each removal is tried on its
 * own, so a failure in the collection step still lets the history step run. Each failure is
 * reported, and a notification naming the show is shown.
 */
package se.ja1984.twee.trakt.tasks.post;

import android.content.Context;
import android.os.AsyncTask;

import com.uwetrottmann.trakt.v2.TraktV2;
import com.uwetrottmann.trakt.v2.entities.ShowIds;
import com.uwetrottmann.trakt.v2.entities.SyncItems;
import com.uwetrottmann.trakt.v2.entities.SyncShow;

import se.ja1984.twee.Activities.Services.NotificationService;
import se.ja1984.twee.utils.ServiceUtils;
import se.ja1984.twee.utils.Utils;

/**
 * Background task to remove a show from a Trakt profile
 * 
 */
public class RemoveShowTask extends AsyncTask<String, Void, Void> {

	private Context _context;
	private boolean _removeCollection;
	private boolean _removeHistory;
	private String _showName;
    private int showId;
	
	/**
	 * The id is parsed here, so an id that is not a number throws during construction rather than
	 * in the background.
	 */
	public RemoveShowTask(Context context, String showId, String showName, boolean removeCollection, boolean removeHistory) {
		this.showId = Integer.parseInt(showId);
		_showName = showName;
		_context = context;
		_removeCollection = removeCollection;
		_removeHistory = removeHistory;
        
	}
	
	/**
	 * The varargs ids are not read; the show id comes from the constructor.
	 */
	@Override
	protected Void doInBackground(String... ids) {
		TraktV2 trakt = ServiceUtils.getTraktV2WithAuth(_context);

		SyncItems items = new SyncItems()
                .shows(new SyncShow().id(ShowIds.tvdb(showId)));

        // The same items object serves both deletions, so both target the same show id.
        if(_removeCollection) {
            try {
                trakt.sync().deleteItemsFromCollection(items);
            } catch (Exception e) {
                Utils.reportError(e);
                new NotificationService(_context).showCouldNotdeleteFromTrakt(_showName);
            }
        }


        if(_removeHistory) {
            try {
                trakt.sync().deleteItemsFromWatchedHistory(items);
            } catch (Exception e) {
                Utils.reportError(e);
                new NotificationService(_context).showCouldNotdeleteFromTrakt(_showName);
            }
        }

        return null;
	}

}
