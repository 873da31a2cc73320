/*
 * Deletes episodes through the shared DatabaseHandler instance for the context given at
 * construction.
 */
package se.ja1984.twee.Activities.Services;

import android.content.Context;

import se.ja1984.twee.utils.DatabaseHandler;

public class EpisodeService {
    private Context _context;

    public EpisodeService(Context context) {
        _context = context;
    }

    public void deleteEpisode(Integer episodeId) {
        // Integer ids are converted to their decimal string form, so both overloads reach the same
        // database call.
        deleteEpisode(episodeId.toString());

    }

    public void deleteEpisode(String episodeId) {
        DatabaseHandler.getInstance(_context).DeleteEpisode(episodeId);

    }
}
