/*
 * Pulls the user's watched shows from Trakt and mirrors them into the local database on the
 * service's worker thread. onHandleIntent first checks that Trakt is enabled, that the sync
 * interval has passed unless the override extra is set, and that a user name exists. It then
 * fetches watched shows and marks their episodes watched locally. Next it adds each show id that
 * GetNewTraktShows returns, marking that show's episodes once its download completes. Each failure
 * from the fetch onward posts a false UpdateCompleteEvent, while success stores the sync time and
 * posts a true one with a message.
 */
package se.ja1984.twee;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.uwetrottmann.trakt.v2.TraktV2;
import com.uwetrottmann.trakt.v2.entities.BaseEpisode;
import com.uwetrottmann.trakt.v2.entities.BaseSeason;
import com.uwetrottmann.trakt.v2.entities.BaseShow;
import com.uwetrottmann.trakt.v2.enums.Extended;
import com.uwetrottmann.trakt.v2.exceptions.OAuthUnauthorizedException;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.Activities.MainActivity.ArchiveFragment;
import se.ja1984.twee.Activities.MainActivity.MainActivity;
import se.ja1984.twee.Activities.MainActivity.ShowListFragment;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.models.UpdateCompleteEvent;
import se.ja1984.twee.models.WatchedEpisode;
import se.ja1984.twee.trakt.TraktCredentials;
import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.utils.BusProvider;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Keys;
import se.ja1984.twee.utils.ServiceUtils;
import se.ja1984.twee.utils.Utils;

public class SyncWithTraktService extends IntentService {


    /**
     * Intent extra key; when true the pref_synctrakt switch and the interval check are skipped,
     * but the Utils.traktEnabled flag and a user name are still required.
     */
    public static final String OVERRIDE_OPTIONS = "Override";

    TraktManager traktManager;
    Context _context;

    public SyncWithTraktService() {
		// The name given to IntentService labels its worker thread.
		super("UpdateShows");
        _context = this;
	}

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
	protected void onHandleIntent(Intent intent) {
        if(!Utils.traktEnabled)
        {
            return;
        }

        boolean overrideOptions = intent.getBooleanExtra(OVERRIDE_OPTIONS, false);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences sharedPref = getSharedPreferences("Twee", MODE_PRIVATE);
        Utils.selectedProfile = sharedPref.getInt("Profile",1);
		final long lastupdated = sharedPref.getLong("traktsync_last_update", 0);
		// The interval preference is a string of minutes, default "30"; a value that is not a
		// number makes parseLong throw.
		long interval = Long.parseLong(prefs.getString("pref_traktsyncrepeat", "30"));

        TraktManager.create(this);

        Boolean traktEnabled = prefs.getBoolean("pref_synctrakt", true);
        if(!overrideOptions) {
            if(!traktEnabled){
                return;
            }

            long now = System.currentTimeMillis();
            // Minutes become milliseconds: with 30 the gap must reach 1,800,000 ms, so a sync 10
            // minutes ago (600,000 ms) returns here. With no stored time lastupdated is 0, so the
            // first run goes ahead.
            if ((now - lastupdated) < (interval * (60l * 1000l)))// not time yet!
                return;
        }


        final String userName = prefs.getString(Utils.getTraktUserNameKey(), "");
        // Without a Trakt user name the run ends without posting any event.
        if (Utils.StringIsNullOrEmpty(userName))
            return;

        Log.d("Twee Syncwith Trakt", "Starting sync for " + userName + "..");
        final List<BaseShow> shows = new ArrayList<>();

        Log.d("Twee Syncwith Trakt", "Getting data..");

        List<BaseShow> tracked = new ArrayList<>();
        TraktV2 trakt = ServiceUtils.getTraktV2WithAuth(this);
        // If the client is null, tracked stays an empty list and the remaining steps run with no
        // shows. If the call fails, the run ends before the last-update time is stored.
        if(trakt != null ) {

            Log.d("SyncWithTraktService", "Getting watched and collected episodes from trakt.");
            try {
                tracked = trakt.sync().watchedShows(Extended.DEFAULT_MIN);
            } catch (RetrofitError e) {
                BusProvider.getInstance().post(new UpdateCompleteEvent(false));
                Log.e("SyncWithTraktService", "Getting watched and collected episodes failed", e);
                return;
            } catch (OAuthUnauthorizedException e) {
                // An unauthorized reply marks the stored credentials invalid and ends the run as
                // failed.
                TraktCredentials.get(this).setCredentialsInvalid();
                BusProvider.getInstance().post(new UpdateCompleteEvent(false));
                return;
            }
        }
        shows.addAll(tracked);


        Log.d("Twee Syncwith Trakt", "Gettin data..Done");


        ArrayList<WatchedEpisode> episodes = new ArrayList<>();
        // Flattens the shows into one WatchedEpisode per watched episode, keyed by the show's tvdb
        // id; shows without one are skipped before tvdb.toString() is reached.
        for (final BaseShow show : shows) {
            for (final BaseSeason season : show.seasons) {
                if (season.episodes.size() > 0) {
                    for (final BaseEpisode episode : season.episodes) {
                        if(!Utils.showHasTvdbId(show))
                        {
                            continue;
                        }
                        episodes.add(new WatchedEpisode( show.show.ids.tvdb.toString(), season.number, episode.number));
                    }
                }
            }
        }
        try {
            // A database failure is reported through Utils.reportError and ends the run before any
            // new show is added.
            DatabaseHandler.getInstance(_context).SetEpisodesAsWatched(episodes);

        } catch (Exception e) {
            BusProvider.getInstance().post(new UpdateCompleteEvent(false));
            Utils.reportError(e);
            return;
        }

        try{
        // The whole fetched list is passed, and each returned id is then added through
        // ShowService.
        ArrayList<String> newShowsIds =DatabaseHandler.getInstance(_context).GetNewTraktShows(shows);
        ShowService service = new ShowService(_context);
        for (final String id: newShowsIds) {
                service.addNewShow(true,"",id,new TaskCompleted() {

                    @Override
                    public void onTaskComplete(Object result) {// after the show is downloaded, mark its watched episodes
                        Log.d("Add new show",id + " added!");
                        // Uses the captured final shows list and id; only the Trakt entry whose
                        // tvdb id equals id contributes episodes, and nothing is written when none
                        // match.
                        ArrayList<WatchedEpisode> episodes = new ArrayList<>();
                        for (final BaseShow show : shows) {
                            if(!Utils.showHasTvdbId(show) || !show.show.ids.tvdb.toString().equals(id))
                            {
                                continue;
                            }
                            for (final BaseSeason season : show.seasons) {
                                if (season.episodes.size() > 0) {
                                    for (final BaseEpisode episode : season.episodes) {
                                        if(!Utils.showHasTvdbId(show))
                                        {
                                            continue;
                                        }
                                        episodes.add(new WatchedEpisode( show.show.ids.tvdb.toString(),season.number,episode.number));
                                    }
                                }
                            }
                        }
                        if(episodes.size() > 0) {
                            DatabaseHandler.getInstance(_context).SetEpisodesAsWatched(episodes);
                        }

                    }
                });
        }
        }catch (Exception ex){
            // Any exception while listing or starting the new shows ends the run as failed.
            ex.printStackTrace();
            BusProvider.getInstance().post(new UpdateCompleteEvent(false));
            return;
        }

        Log.d("Twee Syncwith Trakt", "Finished..");
        SuccessFullUpdate();

        BusProvider.getInstance().post(new UpdateCompleteEvent(true, getResources().getString(R.string.sync_complete)));
    }



	/**
	 * Raises the static showsHaveChanged flags of ShowListFragment and ArchiveFragment, then
	 * stores the current time under traktsync_last_update, which the next run's interval check
	 * reads.
	 */
	private void SuccessFullUpdate() {
		try {
			ShowListFragment.showsHaveChanged = true;
			ArchiveFragment.showsHaveChanged = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		SharedPreferences sharedPref = this.getSharedPreferences("Twee",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong("traktsync_last_update", System.currentTimeMillis());
		// commit writes synchronously, so the time is saved before onHandleIntent posts the
		// success event.
		editor.commit();

	}

	/**
	 * Counts calls in the default preferences. A stored count of 4 becomes 5, which is not below
	 * 5, so the count resets to 0, pref_synctrakt is switched off and the notification is shown;
	 * counts of 1 to 4 are only saved.
	 */
	private void badLogin() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		Integer tries = prefs.getInt("synctrakt_tries", 0) + 1;

		prefs.edit().putInt("synctrakt_tries", tries).apply();
		if (tries < 5)
			return;

		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("synctrakt_tries", 0);
		edit.putBoolean("pref_synctrakt", false);
		edit.apply();

		showBadLoginNotification();
	}

	private void showBadLoginNotification() {
		Intent intent = new Intent(_context, MainActivity.class);
		// The same key serves as PendingIntent request code and notification id;
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with that code.
		PendingIntent pendingIntent = PendingIntent.getActivity(_context,
				Keys.TRAKT_BAD_SIGNIN_NOTIFCATION, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManager mNM = (NotificationManager) _context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Resources resources = _context.getResources();
		Notification.Builder builder = new Notification.Builder(_context);

		builder.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.notification_error)
				.setLargeIcon(
						BitmapFactory.decodeResource(resources,
								R.drawable.ic_trakt_logo))
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentTitle(resources.getString(R.string.trakt_bad_signin))
				.setContentText(
						resources.getString(R.string.trakt_bad_signin_text));
		// From Android O a notification needs a channel, and the accent colour is set only from
		// Lollipop, hence the two version checks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId(Utils.generalNotificationChannel);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(getResources().getColor(R.color.twee_orange_light));
		}
		Notification n = builder.getNotification();

		// Notifying with the fixed id replaces an earlier bad sign-in notification that is still
		// showing.
		mNM.notify(Keys.TRAKT_BAD_SIGNIN_NOTIFCATION, n);
	}

}
