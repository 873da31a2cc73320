/*
 * Pushes every locally stored show to Trakt: each show is added to the collection, then its
 * watched episodes are added to the watched history, while a notification shows progress. The show
 * list and the authenticated client are fetched once in the constructor. An unauthorized response
 * stops the whole run and returns false; other errors for a show are reported, and the loop moves
 * on to the next show. After execution the notification is removed and a ShowsTask is queued, and
 * its result feeds the get-side UpdateShowsTask, which refreshes the local data from Trakt.
 */
package se.ja1984.twee.trakt.tasks.post;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.uwetrottmann.trakt.v2.TraktV2;
import com.uwetrottmann.trakt.v2.entities.BaseShow;
import com.uwetrottmann.trakt.v2.entities.ShowIds;
import com.uwetrottmann.trakt.v2.entities.SyncEpisode;
import com.uwetrottmann.trakt.v2.entities.SyncItems;
import com.uwetrottmann.trakt.v2.entities.SyncSeason;
import com.uwetrottmann.trakt.v2.entities.SyncShow;
import com.uwetrottmann.trakt.v2.exceptions.OAuthUnauthorizedException;

import java.util.ArrayList;

import se.ja1984.twee.R;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.trakt.tasks.TraktTask;
import se.ja1984.twee.trakt.tasks.get.ShowsTask;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.ServiceUtils;
import se.ja1984.twee.utils.Utils;

public class UpdateShowsTask extends TraktTask {

	private ArrayList<Series> series;
	private TraktV2 trakt;
	private NotificationCompat.Builder notification;
	private NotificationManager nm;
	
	/**
	 * Fixed id, so updateProgress replaces the same notification and the cancel calls remove it.
	 */
	private static final int NOTIFICATION_ID = 1337;
	
	/**
	 * @param manager
	 *            Trak Manager
	 */
	public UpdateShowsTask(TraktManager manager, Fragment fragment, Context context) {
		super(manager, fragment, context);
		trakt = ServiceUtils.getTraktV2WithAuth(context);
		// Snapshot taken at construction; shows added later are not synced by this run.
		series = DatabaseHandler.getInstance(context).GetAllShows();

	}

	@Override
	protected boolean doTraktStuffInBackground() {

		// Must run before the loop, because updateProgress and cancelNotification use the builder
		// and manager that it sets.
		createNotification();
		
		for (Series s : series) {
		// Progress uses the list position, so the third of 10 shows sets progress to 2 of 10.
		updateProgress("Syncing " + s.getName(), series.size(), series.indexOf(s));

            SyncItems items = new SyncItems()
                    .shows(new SyncShow().id(ShowIds.tvdb(Integer.parseInt(s.getSeriesId()))));

            try {
                trakt.sync().addItemsToCollection(items);
            } catch (OAuthUnauthorizedException e) {
                e.printStackTrace();
                cancelNotification();
                return false;
            }

			try {

				// Seasons with no watched episode produce an empty list and are skipped, so only
				// seasons with watched episodes are sent.
				ArrayList<Episode> episodes = DatabaseHandler.getInstance(context).GetEpisodes(s.getSeriesId());

				ArrayList<String> allSeasons = getSeasons(episodes);
				ArrayList<SyncSeason> seasons = new ArrayList<SyncSeason>();

				for (int i = 0; i < allSeasons.size(); i++) {

					SyncSeason season = new SyncSeason()
		                    .number(Integer.parseInt(allSeasons.get(i)));

					ArrayList<SyncEpisode> currentEpisodes = getEpisodeForSeason(allSeasons.get(i), episodes);
					if(currentEpisodes.size() != 0) {
                        season.episodes(currentEpisodes);
                        seasons.add(season);
                    }

				}

				if (seasons.size() > 0) {

                    // Reuses the items object from the collection call, so the history request
                    // targets the same show id.
                    items.shows.get(0).seasons(seasons);

					try {
                        if(seasons.size() > 0) {
                            trakt.sync().addItemsToWatchedHistory(items);
                        }
					} catch (OAuthUnauthorizedException e) {
						cancelNotification();
						e.printStackTrace();
						return false;
					}

				}

			} catch (Exception e) {
				// Errors other than an authorization failure remove the notification and are
				// reported, but the loop continues; the next updateProgress posts the notification
				// again.
				cancelNotification();
				Utils.reportError(e);

				}

			}

		// Reached only when no authorization failure has stopped the loop.
		showToast("Done syncing to Trakt.", Toast.LENGTH_SHORT);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
        // nm is still null if the background step never reached createNotification.
        if(nm != null)
		    nm.cancel(NOTIFICATION_ID);
		
        // Update the local DB with the updated Trakt data
       tm.addToQueue(new ShowsTask(tm, fragment, new ShowsTask.ShowsListener() {
           @Override
           public void onShows(ArrayList<BaseShow> shows) {
               // Fully qualified because the get-side task has the same simple name as this class;
               // the shows list is copied before it is queued.
               tm.addToQueue(new se.ja1984.twee.trakt.tasks.get.UpdateShowsTask(tm, fragment, new ArrayList<BaseShow>(shows)));
           }
       }, true));
	}

	private void createNotification() {
        notification = new NotificationCompat.Builder(context)
                .setWhen(0)
                .setOngoing(false)
                .setOnlyAlertOnce(false)
                .setContentTitle(context.getResources().getString(R.string.sync_to_trakt))
                .setChannelId(Utils.generalNotificationChannel)
                .setSmallIcon(R.drawable.notification_icon);

        nm = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        // The accent color is applied only on Lollipop and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.setColor(context.getResources().getColor(R.color.twee_orange_light));
        }

        nm.notify(NOTIFICATION_ID, notification.build());
    	
	}
	
	private void updateProgress(String header, int max, int current) {
		
		
		notification.setProgress(max, current, false);
		notification.setTicker(header);
		notification.setContentText(header);
		
		nm.notify(NOTIFICATION_ID, notification.build());
		
	}
	
	private void cancelNotification() {
		nm.cancel(NOTIFICATION_ID);
		
	}
	
	/**
	 * Returns the distinct season strings in first-seen order; they are compared as strings, so
	 * "1" and "01" count as different seasons.
	 */
	private ArrayList<String> getSeasons(ArrayList<Episode> episodes) {
		ArrayList<String> seasons = new ArrayList<String>();
		
		for(Episode e : episodes) {
			if(!seasons.contains(e.getSeason())) {
				seasons.add(e.getSeason());
			}
		}
		
		return seasons;
		
	}
	
	/**
	 * Returns watched episodes of the given season, one per episode number, so two entries for
	 * episode "5" yield a single SyncEpisode; episode numbers must parse as ints.
	 */
	private ArrayList<SyncEpisode> getEpisodeForSeason(String season, ArrayList<Episode> episodes) {
		
		ArrayList<SyncEpisode> seasonEpisodes = new ArrayList<SyncEpisode>();
		ArrayList<String> addedEpisodes = new ArrayList<String>();
		
		for(Episode e : episodes) {
			if(season.equals(e.getSeason()) && !addedEpisodes.contains(e.getEpisode()) && e.isWatched()) {
				addedEpisodes.add(e.getEpisode());	
                SyncEpisode ep = new SyncEpisode()
                        .number(Integer.parseInt(e.getEpisode()));
				seasonEpisodes.add(ep);
				
			}
			
		}
		
		return seasonEpisodes;
		
		
		
	}
	
}
