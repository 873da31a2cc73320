/*
 * Replays watch-state changes that were logged in the database. When the device is online, it
 * reads every logged request and sends it through ShowService, either as a whole-season change or
 * as a single-episode change. Each row is deleted after its call returns. Nothing happens when
 * offline or when the log is empty.
 */
package se.ja1984.twee;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.models.LoggedTraktRequest;
import se.ja1984.twee.trakt.TraktUtils;
import se.ja1984.twee.utils.DatabaseHandler;

/**
 * An {@link IntentService} that replays logged Trakt watch requests when the device is online.
 */
public class LoggedTraktRequestsService extends IntentService {

    public LoggedTraktRequestsService() {
        super("LoggedTraktRequestsService");
    }

    /**
     * Lets a caller choose the worker thread name; the no-argument form uses the class name.
     */
    public LoggedTraktRequestsService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!TraktUtils.isOnline(this)) {
            return;
        }

        // Read once per start, so requests logged while this loop runs wait for the next start.
        ArrayList<LoggedTraktRequest> loggedTraktRequests = DatabaseHandler.getInstance(this).GetLoggedTraktRequests();

        if (loggedTraktRequests.size() == 0) {
            return;
        }

        ShowService showService = new ShowService(this);

        for (LoggedTraktRequest loggedTraktRequest :
                loggedTraktRequests) {
            Log.d("LogedTraktRequest", loggedTraktRequest.getShowId() + " - " + loggedTraktRequest.getSeason() +" - "+
                    loggedTraktRequest.getEpisode() +" - "+ loggedTraktRequest.getWatched());
            // Episode -1 means the whole season
            if (loggedTraktRequest.getEpisode() == -1) {
                showService.setSeasonAsWatched(loggedTraktRequest.getShowId(), loggedTraktRequest.getSeason(),
                        loggedTraktRequest.getWatched(), false);
            } else {

                showService.markEpisodeAsWatched(
                        loggedTraktRequest.getShowId(),
                        loggedTraktRequest.getSeason(),
                        loggedTraktRequest.getEpisode(),
                        loggedTraktRequest.getWatched());
            }
            // The row is removed only after the ShowService call returns. If that call throws, the
            // loop stops and this row and the remaining ones stay logged.
            DatabaseHandler.getInstance(this).deleteLoggedTraktRequest(loggedTraktRequest.getId());
        }

    }
}
