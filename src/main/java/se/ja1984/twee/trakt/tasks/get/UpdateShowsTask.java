/*
 * Syncs shows from the TVDB XML feed into the local database, after first widening the caller's
 * selection with every show in the user's Trakt watched history. doTraktStuffInBackground loads
 * the watched shows and appends those whose TVDB id is not yet in showsSelected. For each show it
 * then fetches the feed, stores the Series and its episodes, and publishes the list index so
 * onProgressUpdate can tell the TraktManager. Episode watched flags are looked up across the whole
 * watched list by TVDB id, season and episode. A progress notification lives from the start of the
 * loop until onPostExecute cancels it after posting a TraktSyncCompleteEvent.
 */
package se.ja1984.twee.trakt.tasks.get;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.uwetrottmann.trakt.v2.TraktV2;
import com.uwetrottmann.trakt.v2.entities.BaseEpisode;
import com.uwetrottmann.trakt.v2.entities.BaseSeason;
import com.uwetrottmann.trakt.v2.entities.BaseShow;
import com.uwetrottmann.trakt.v2.enums.Extended;
import com.uwetrottmann.trakt.v2.exceptions.OAuthUnauthorizedException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.ja1984.twee.R;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.models.TraktSyncCompleteEvent;
import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.trakt.tasks.TraktTask;
import se.ja1984.twee.utils.BusProvider;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.DateHelper;
import se.ja1984.twee.utils.ImageService;
import se.ja1984.twee.utils.ServiceUtils;
import se.ja1984.twee.utils.Utils;
import se.ja1984.twee.utils.XMLParser;

public class UpdateShowsTask extends TraktTask{

	private TraktV2 trakt;
	private DatabaseHandler db;
	/**
	 * After construction this is the caller's own list, so the watched-history merge appends to
	 * that same list.
	 */
	private List<BaseShow> showsSelected = new ArrayList<>();
	/**
	 * Non-null once any show has been fully stored; until then onProgressUpdate drops "update"
	 * messages.
	 */
	private BaseShow lastProceedShow;
	DateHelper dateHelper;
	ImageService imageService;
	/** Id of the sync progress notification. */
	private static final int NOTIFICATION_ID = 1337;
	private android.support.v4.app.NotificationCompat.Builder notification;
	private NotificationManager nm;

	public UpdateShowsTask(TraktManager manager, Fragment fragment, ArrayList<BaseShow> selected) {
		super(manager, fragment);
		// Builds the authorized Trakt client from the context kept by TraktTask; the
		// watched-history call below depends on it.
		trakt = ServiceUtils.getTraktV2WithAuth(this.context);
		showsSelected = selected;
	}
	
	public UpdateShowsTask(TraktManager manager, Fragment fragment,ArrayList<BaseShow> selected, Context MainContext) {
		super(manager, fragment, MainContext);
		trakt = ServiceUtils.getTraktV2WithAuth(MainContext);
		showsSelected = selected;
	}

	@Override
	protected boolean doTraktStuffInBackground() {
		// Returning early skips createNotification, leaving nm null for the check in
		// onPostExecute.
		if(!Utils.traktEnabled)
			return true;
		dateHelper = new DateHelper();
		imageService = new ImageService();
		db = DatabaseHandler.getInstance(context);
		createNotification();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String language = prefs.getString("pref_showlanguage", "en");

		Log.d("Twee - Shows", "" + showsSelected);		

		// If the Trakt call is refused as unauthorized, this stays empty: only the selected shows
		// sync, and every episode is marked "0".
		List<BaseShow> watchedShows = new ArrayList<BaseShow>();

		try {
			watchedShows = trakt.sync().watchedShows(Extended.DEFAULT_MIN);	

			Log.d("Number of showsSelected", "" + showsSelected.size());
			Log.d("Number of watchedShows", "" + watchedShows.size());
			// Add watched shows that are not already selected
			for(BaseShow show : watchedShows)
			{
				// Ids are compared as strings, so a watched show with TVDB id 12345 is skipped
				// when a selected show already has 12345.
				if(showIsInList(show))		
					continue;

				// Appended shows go after the selected ones, so the selected shows keep their
				// indexes.
				showsSelected.add(show);
			}
			Log.d("Number of showsSelected AFTER", "" + showsSelected.size());


		} catch (OAuthUnauthorizedException e) {
			e.printStackTrace();
		}
		
		int i = 0;
		for(BaseShow show : showsSelected)
		{
			// Posted before the fetch, so the bar shows how many shows have been stored so far out
			// of the merged total.
			this.updateProgress("Syncing " + show.show.title, showsSelected.size(), i);
			// Get all info on series (tvdb)
			Series series = new Series();
			// get Series as string
			String url = String.format("https://thetvdb.com/api/YOUR_TVDB_API_KEY/series/%s/all/%s.xml", show.show.ids.tvdb.toString(), language);			
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(url);
			// A null or empty feed skips the show without storing, publishing or counting it.
			if (xml != null && !xml.equals("") ) {
				Document doc = parser.getDomElement(xml);
				// An unparsable document, or one missing the Series or Episode lists, also moves
				// on to the next show.
				if(doc == null)
					continue;
				NodeList nodes = doc.getElementsByTagName("Series");
				if(nodes == null)
					continue;
				NodeList nodeEp = doc.getElementsByTagName("Episode");
				if(nodeEp == null)
					continue;
				ArrayList<Episode> epsArray = new ArrayList<Episode>();
				// Only the first Series element is used, and its id keys the show row, the image
				// files and every episode.
				Element el = (Element) nodes.item(0);			
				series.setActors(parser.getValue(el, "Actors"));
				series.setAirs(parser.getValue(el, "Airs_DayOfWeek") + " " + parser.getValue(el, "Airs_Time"));
				series.setFirstAired(parser.getValue(el, "FirstAired"));
				series.setGenre(parser.getValue(el, "Genre"));
				series.setRuntime(parser.getValue(el, "Runtime"));
				series.setNetwork(parser.getValue(el, "Network"));
				series.setSeriesId(parser.getValue(el, "id"));
				series.setPoster(parser.getValue(el, "poster"));
				series.setCountry(show.show.country);
				//Air time needs to be modified: remove spaces
				String airs = parser.getValue(el, "Airs_Time");
				if(!Utils.StringIsNullOrEmpty(airs))
					airs = airs.replace(" ", "");
				String imageUrl = parser.getValue(el, "banner");
				if(!imageUrl.equals(""))
				{
					try {
						String image = series.getSeriesId()+".jpg";
						// A file already named "<id>.jpg" is reused as is. A download failure
						// leaves the image unset, but the show is still saved.
						if(!imageService.ImageDoExist(image))
							image = imageService.getBitmapFromURL(imageUrl,series.getSeriesId(),context);
						series.setImage(image);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The header image is fetched only when enabled and is stored as "<id>_big.jpg".
				if(Utils.downloadHeaderImage) {
				//get fanart as well!
				imageUrl = parser.getValue(el, "fanart");
				if(!imageUrl.equals(""))
				{
					try {
						String image = series.getSeriesId()+"_big.jpg";
						if(!imageService.ImageDoExist(image))
							image = imageService.getBitmapFromURL(imageUrl, series.getSeriesId() + "_big",context);
						series.setHeader(image);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}}
				series.setImdbId(parser.getValue(el, "IMDB_ID"));					
				series.setName(parser.getValue(el, "SeriesName"));
				series.setRating(parser.getValue(el, "Rating"));
				series.setStatus(parser.getValue(el, "Status"));
				series.setSummary(parser.getValue(el, "Overview"));
				series.setLastUpdated(parser.getValue(el, "lastupdated")); 
				series.setShouldUpdate("1");
				series.setList("0");

				// The show is saved before its episodes, so a failed episode write below still
				// leaves the show row in place.
				db.UpdateOrAddShow(series);

				//Here comes the episodes
				for(int indx = 0; indx < nodeEp.getLength(); indx++)
				{
					Episode ep = new Episode();
					Element episode = (Element) nodeEp.item(indx);
					DateHelper futureDate = new DateHelper();
					String time = futureDate.ConvertToLocalTime(parser.getValue(episode, "FirstAired"), airs, null, show.show.country);	

					ep.setAired(time);
					ep.setEpisode(parser.getValue(episode, "EpisodeNumber"));
					ep.setSeason(parser.getValue(episode, "SeasonNumber"));
					ep.setSeriesId(series.getSeriesId());
					ep.setSummary(parser.getValue(episode, "Overview"));
					ep.setTitle(parser.getValue(episode, "EpisodeName"));
					ep.setLastUpdated(parser.getValue(episode, "lastupdated"));
					ep.setEpisodeId(parser.getValue(episode, "id"));
					// Watched state comes from the whole watched list, matched through the series
					// id set just above.
					ep.setWatched(getWatchStatus(ep, watchedShows));
					epsArray.add(ep);
				} 
				try
				{
					db.UpdateAndAddEpisodes(epsArray, series.getSeriesId(), false );
				}catch(Exception ex)
				{
					Log.d("UpdateAndAddEpisodes" , "" + ex.getMessage());
					// On a failed episode write the show is neither reported to the manager nor
					// counted.
					continue;
				}
				lastProceedShow = show;
				// indexOf gives the first position of this show, which onProgressUpdate uses to
				// fetch it back from the list.
				this.publishProgress("update", "" + showsSelected.indexOf(show));
				// i advances only for shows whose feed came back and was stored, and it drives the
				// notification's progress bar.
				++i;
			}
		}
		
		// The count here includes shows added from the watched history, so merging can bring up
		// the toast even for a single selected show.
		if(showsSelected.size() > 1)
			showToast("Sync done!", Toast.LENGTH_SHORT);
		return true;
	}

	/**
	 * Returns "1" if a watched show whose TVDB id equals the episode's series id has the same
	 * season and episode numbers, and "0" otherwise; being listed is enough, and plays are not
	 * checked. For example, series "12345", season "2", episode "5" matches tvdb 12345 with
	 * season.number 2 holding e.number 5. Text that isn't a number makes parseInt throw.
	 */
	private String getWatchStatus(Episode ep, List<BaseShow> watchedShows)
	{
		for(BaseShow show : watchedShows)
		{
			if(show.show.ids.tvdb.intValue() == Integer.parseInt(ep.getSeriesId()))
			{
				for(BaseSeason season : show.seasons)
				{
					if(Integer.parseInt(ep.getSeason()) == season.number)
					{
						for(BaseEpisode e : season.episodes)
						{
							if(e.number == Integer.parseInt(ep.getEpisode()))
								//Has been played
								return "1";
						}
					}
				}
			}
		}
		return "0";
	}
	/**
	 * checks if show is already in list of to be sync shows
	 */
	private boolean showIsInList(BaseShow show)
	{
		// Linear scan of the current list, so shows appended earlier in the same merge also count;
		// merging n watched shows into m selected ones costs up to n times m comparisons.
		for(BaseShow sel :  showsSelected)
		{
			if(sel.show.ids.tvdb.toString().equals(show.show.ids.tvdb.toString()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Same lookup as getWatchStatus, taking the numbers directly and returning a boolean; false
	 * when no watched show, season or episode matches.
	 */
	private boolean getEpisodeWatched(int tvdb, int season, int episode, List<BaseShow> watchedShows)
	{
		for(BaseShow show : watchedShows)
		{
			if(show.show.ids.tvdb == tvdb)
			{
				for(BaseSeason sea : show.seasons)
				{
					if(season == sea.number)
					{
						for(BaseEpisode ep : sea.episodes)
						{
							if(episode == ep.number)
							{
								return true;
							}
						}
					}
				}
			}
		}	
		return false;
	}
	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);

			// Runs on the UI thread and turns the published index string back into the show handed
			// to the TraktManager.
			String identifier = progress[0];
				if(identifier.equals("update") && lastProceedShow != null)
					tm.onShowUpdated(showsSelected.get(Integer.parseInt(progress[1])));
		}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		BusProvider.getInstance().post(new TraktSyncCompleteEvent());
		// nm is null only when the background step returned before creating the notification.
		if(nm != null)
			nm.cancel(NOTIFICATION_ID);
	}
	
	private void createNotification()
	{
		//Create the sync progress notification
		notification = new NotificationCompat.Builder(context)
		.setWhen(0)
		.setOngoing(false)
		.setOnlyAlertOnce(false)
		.setChannelId(Utils.generalNotificationChannel)
		.setContentTitle(context.getResources().getString(R.string.sync_from_trakt))		
		.setSmallIcon(R.drawable.notification_icon);		
		// The accent color is set only on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notification.setColor(context.getResources().getColor(R.color.twee_orange_light));
		}

		nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, notification.build());
	}
	
	private void updateProgress( String title, int numberOfShows, int progress) {
	    // Same notification id each time, so each call replaces the shown progress instead of
	    // stacking new notifications.
	    notification.setProgress(numberOfShows, progress, false);
	    notification.setTicker(title);
	    notification.setContentText(title);
	    nm.notify(NOTIFICATION_ID, notification.build());
	}
	}
