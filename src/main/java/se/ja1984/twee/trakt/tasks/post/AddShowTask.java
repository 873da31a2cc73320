/*
 * Adds one show, identified by its numeric TVDB id, to the signed-in user's Trakt collection on a
 * background thread. Any failure, including an id that is not a number, is passed to
 * Utils.reportError and swallowed, and the task returns no result.
 */
package se.ja1984.twee.trakt.tasks.post;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.uwetrottmann.trakt.v2.entities.ShowIds;
import com.uwetrottmann.trakt.v2.entities.SyncItems;
import com.uwetrottmann.trakt.v2.entities.SyncShow;

import se.ja1984.twee.utils.ServiceUtils;
import se.ja1984.twee.utils.Utils;

/**
 * Background task to add a show to the Trakt profile
 * 
 */
public class AddShowTask extends AsyncTask<String, Void, Void> {

	/**
	 * Context used to build the authenticated Trakt client; the no-argument constructor leaves it
	 * null.
	 */
	private Context _context;

	public AddShowTask() {
		_context = null;
	}
	
	public AddShowTask(Context context) {
		_context = context;
	
	}

	@Override
	protected Void doInBackground(String... ids) {

		try {

			// Only the first argument is read and extra ids are ignored; calling with no arguments
			// throws inside the try, so the error is reported.
			int showId = Integer.parseInt(ids[0]);

            SyncItems items = new SyncItems()
                    .shows(new SyncShow().id(ShowIds.tvdb(showId)));

            Log.d("dasdsa", "start add show");

            ServiceUtils.getTraktV2WithAuth(_context).sync()
                    .addItemsToCollection(items);

            Log.d("dasdsa", "done add show");


		} catch (Exception e) {
			Utils.reportError(e);
			e.printStackTrace();
		}

		return null;
	}

}
