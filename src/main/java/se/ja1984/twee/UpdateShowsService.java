/*
 * Performs the same show refresh as a queued IntentService. onHandleIntent runs on the service's
 * worker thread: it loads settings and applies the interval and Wi-Fi checks unless the Override
 * extra is true. It then fetches each show's XML from TheTVDB, updates show fields and episodes in
 * the database, and calls SuccessFullUpdate. SuccessFullUpdate compares air times before and after
 * the update and records the run in preferences, reading the series, updateAllShows, lastApiUpdate
 * and counter fields that onHandleIntent set. Each run that gets past the checks ends by posting a
 * completion event on the bus.
 */
package se.ja1984.twee;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.models.UpdateCompleteEvent;
import se.ja1984.twee.utils.BusProvider;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;
import se.ja1984.twee.utils.XMLParser;

/**
 * IntentService handles intents one at a time on a single worker thread, so runs started by
 * several intents do not overlap.
 */
public class UpdateShowsService extends IntentService {

    private static final int MY_NOTIFICATION_ID = 1;

    private static final int MY_ALARM_ID = 1;
    /**
     * Obtained in onCreate, before any intent is handled, and used to cancel the progress
     * notification.
     */
    NotificationManager notificationManager;
    private Context _context;
    /**
     * Intent extra key; when true, the interval and Wi-Fi checks are skipped and progress is
     * always shown.
     */
    public static final String OVERRIDE_OPTIONS = "Override";
    long refreshRate;

    String lastApiUpdate;
    /**
     * Reset for each handled intent; counts shows the loop reaches, including skipped ones, for
     * the LastSuccessfullUpdate text.
     */
    int numberOfShowsToUpdate = 0;
    Boolean updateAllShows, showNotificationOnNewdate;
    /**
     * Shows loaded before the update, compared in SuccessFullUpdate with a fresh query using the
     * same filter.
     */
    ArrayList<Series> series;

    /**
     * The name is given to the worker thread.
     */
    public UpdateShowsService() {
        super("UpdateShows");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
    }


    private ArrayList<String> getShowsToUpdate() {
        ArrayList<String> shows = new ArrayList<String>();
        String UPDATE_URL = String.format("http://www.thetvdb.com/data/updates/updates_day.xml");
        XMLParser parser = new XMLParser();
        String xml = parser.getXmlFromUrl(UPDATE_URL);
        Document doc = null;
        //try to get the doc

        if (xml == null || xml.equals("")) {
            return shows;
        }

        doc = parser.getDomElement(xml); // getting DOM element

        if (doc == null) {
            return shows;
        }

        Element dataElement = (Element) doc.getElementsByTagName("Data").item(0);
        String time = dataElement.getAttribute("time");
        if (time.equals(lastApiUpdate)) {
            // nothing new since the last API update
            return null;
        } else {
            lastApiUpdate = time;
        }

        NodeList Serie = doc.getElementsByTagName("Series");
        NodeList Episode = doc.getElementsByTagName("Episode");

        if (Serie != null) {
            for (int i = 0; i < Serie.getLength(); i++) {
                Element e = (Element) Serie.item(i);
                String id = parser.getValue(e, "id");
                if (!shows.contains(id)) {
                    shows.add(id);
                }
            }
        }

        if (Episode != null) {
            for (int i = 0; i < Episode.getLength(); i++) {
                Element e = (Element) Episode.item(i);
                String id = parser.getValue(e, "Series");
                if (!shows.contains(id)) {
                    shows.add(id);
                }
            }
        }

        return shows;
    }

    NotificationCompat.Builder notification;

    /**
     * Runs on the worker thread; the service stops itself once no intents remain.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        _context = this;
        numberOfShowsToUpdate = 0;

        // Defaults to false, so an intent without the extra goes through the interval and Wi-Fi
        // checks.
        Boolean override = intent.getBooleanExtra(OVERRIDE_OPTIONS, false);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences Selected = getSharedPreferences("Twee", Context.MODE_PRIVATE);
        Utils.selectedProfile = Selected.getInt("Profile", 1);

        Utils.useLocalizedTimezone = settings.getBoolean("pref_localizedtime", false);
        Utils.offsetDays = Integer.parseInt(settings.getString("pref_offset", "0"));

        Boolean showNotification = settings.getBoolean("pref_updatenotification", false);
        showNotificationOnNewdate = settings.getBoolean("pref_updatenewdatenotification", true);
        Boolean wifiOnly = settings.getBoolean("pref_updateonlyonwifi", false);
        updateAllShows = settings.getBoolean("pref_updateendedshows", false);
        // Bookkeeping comes from the private Twee store and user settings from the default store;
        // SuccessFullUpdate writes the bookkeeping back.
        lastApiUpdate = Selected.getString("LastAPIUpdate", "0");
        String language = settings.getString("pref_showlanguage", "en");

        long lastUpdated = Selected.getLong("autoupdates_last_update", 0);
        // Minutes, stored as a string, default 1440; pref_offset above must likewise parse as an
        // integer.
        long refreshRate = Long.parseLong(settings.getString("pref_backgroundrepeat", "1440"));

        if (!override) {

            long idleTime = System.currentTimeMillis() - lastUpdated;

            Log.d("Time to update?", idleTime < refreshRate * 60 * 1000 ? "no" : "yes");

            // With 1440 the limit is 86,400,000 ms, so a trigger 10 hours (36,000,000 ms) after
            // the last run returns without fetching. A missing stored time reads as 0, so that
            // check always passes.
            if (System.currentTimeMillis() - lastUpdated
                    < refreshRate * 60 * 1000)
                return;

            // There is no retry without Wi-Fi; the update waits for the next trigger. An exception
            // in this check counts as no Wi-Fi.
            try {
                if (wifiOnly) {
                    final ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (!mWifi.isConnected())
                        return;
                }
            } catch (Exception ex) {
                return;
            }
        }

        // a manual update always shows its progress
        if (override)
            showNotification = true;

        series = new ArrayList<Series>();


        Log.d("Twee background updates", "Starting..");

        try {
            // If the query throws, series stays empty, nothing is fetched, and the run still
            // records success below.
            series = DatabaseHandler.getInstance(_context).GetShowsToUpdate(updateAllShows, false);

        } catch (Exception ex) {
            Log.d("GetShowsToUpdate", "" + ex.getMessage());
            Utils.reportError(ex);
        }
        if (showNotification) {

            // Ongoing and only-alert-once let the loop repost this notification with new progress
            // without it being dismissed or alerting each time.
            notification = new NotificationCompat.Builder(_context)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setWhen(0)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setChannelId(Utils.generalNotificationChannel)
                    .setContentTitle("Updating shows");
            NotificationManager mNotifyManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            mNotifyManager.notify(MY_NOTIFICATION_ID, notification.build());
        }


        for (int i = 0; i < series.size(); i++) {
            Series show = series.get(i);
            String serieIdToUpdate = show.getSeriesId();
            String serieName = show.getName();

            // Counted before the download, so shows skipped after a failed fetch are included.
            numberOfShowsToUpdate++;
            if (showNotification) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
                // Progress uses the index: with 5 shows, fetching the second (i = 1) shows 1 of 5.
                notification.setProgress(series.size(), i, false);
                notification.setContentText("Updating " + serieName);
                notificationManager.notify(MY_NOTIFICATION_ID,
                        notification.build());
            }
            String UPDATE_URL = "http://thetvdb.com/api/YOUR_API_KEY/series/%s/all/en.xml";
            if (!language.equals("en")) {
                // Other languages change only the file name, e.g. sv gives .../all/sv.xml; %s
                // becomes the series ID.
                UPDATE_URL = "http://thetvdb.com/api/YOUR_API_KEY/series/%s/all/" + language + ".xml";
            }
            String url = String.format(UPDATE_URL,
                    serieIdToUpdate);

            XMLParser parser = new XMLParser();

            String xml = parser.getXmlFromUrl(url);
            Document doc = null;
            //try to get the doc

            if (xml == null || xml.equals("") || xml.contains("Query failed")) {
                continue;
            }

            doc = parser.getDomElement(xml); // getting DOM element
            if (doc == null || doc.equals("")) {
                continue;
            }

            NodeList Serie = doc.getElementsByTagName("Series");

            try {

                Element e = (Element) Serie.item(0);

                if (show != null) {
                    //Lets update the rating & status
                    boolean partialUpdateNeeded = false;
                    // A missing poster is saved at once, apart from the partial update.
                    if (Utils.StringIsNullOrEmpty(show.getPoster())) {
                        //Serie doesnt have a poster - lets fetch one.
                        String poster = parser.getValue(e, "poster");
                        show.setPoster(poster);
                        DatabaseHandler.getInstance(_context).SavePoster(show);
                    }
                    // Update calls that return true set the flag, so one PartialUpdateShow call
                    // writes all changes and an unchanged show causes no write.
                    if (show.updateRating(parser.getValue(e, "Rating")))
                        partialUpdateNeeded = true;
                    if (show.updateStatus(parser.getValue(e, "Status")))
                        partialUpdateNeeded = true;
                    if (show.updateSummary(parser.getValue(e, "Overview")))
                        partialUpdateNeeded = true;
                    if (show.updateRuntime(parser.getValue(e, "Runtime")))
                        partialUpdateNeeded = true;
                    if (show.updateNetwork(parser.getValue(e, "Network")))
                        partialUpdateNeeded = true;

                    String airstime = parser.getValue(e, "Airs_Time");
                    if (Utils.StringIsNullOrEmpty(airstime) == false) {
                        try {
                            // Spaces removed, e.g. 9:00 PM becomes 9:00PM.
                            airstime = airstime.replace(" ", "");
                        } catch (Exception ex) {

                        }
                    }
                    try {

                        if (show.updateAirtime(airstime))
                            partialUpdateNeeded = true;
                        if (partialUpdateNeeded)
                            DatabaseHandler.getInstance(_context).PartialUpdateShow(show);
                    } catch (Exception ex) {

                    }
                }

            } catch (Exception ex) {

            }

            // The country is looked up only when it is empty; an IOException is printed and
            // processing goes on.
            if (Utils.StringIsNullOrEmpty(show.getCountry())) {
                try {
                    new ShowService(_context).updateShowCountry(show);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (Serie != null) {
                NodeList Episode = doc.getElementsByTagName("Episode");
                if (Episode != null) {

                    // Each Episode element becomes an unwatched Episode on show.Episodes, saved
                    // for the show in one UpdateAndAddEpisodes call.
                    for (int j = 0; j < Episode.getLength(); j++) {
                        Episode episode = new Episode();
                        Element e = (Element) Episode.item(j);
                        episode.setAired(parser.getValue(e, "FirstAired"));
                        episode.setEpisode(parser.getValue(e, "EpisodeNumber"));
                        episode.setSeason(parser.getValue(e, "SeasonNumber"));
                        episode.setSeriesId(serieIdToUpdate);
                        episode.setSummary(parser.getValue(e, "Overview"));
                        episode.setTitle(parser.getValue(e, "EpisodeName"));
                        episode.setLastUpdated(parser.getValue(e, "lastupdated"));
                        episode.setEpisodeId(parser.getValue(e, "id"));
                        episode.setWatched("0");
                        show.Episodes.add(episode);
                    }
                    try {
                        DatabaseHandler.getInstance(_context).UpdateAndAddEpisodes(show, false);

                    } catch (Exception ex) {
                        // The next show's notify call reposts the notification after this cancel.
                        if (showNotification) {
                            notificationManager.cancel(MY_NOTIFICATION_ID);
                        }
                        Utils.reportError(ex);
                    }
                    Log.d("UpdateShowService", show.getName() + " - done");
                }
            }
        }
        if (showNotification) {
            notificationManager.cancel(MY_NOTIFICATION_ID);
        }

        Log.d("Twee background updates", "Finished..");
        // Done after all shows and before the bookkeeping and the completion event.
        DatabaseHandler.getInstance(_context).UnwatchUpcomingEpisodes();
        SuccessFullUpdate();
        BusProvider.getInstance().post(new UpdateCompleteEvent(true));
    }

    /**
     * Re-runs the same show query after the update; if it throws, afterUpdate stays empty when
     * passed to checkIfShowGotNewAirTime.
     */
    private void SuccessFullUpdate() {
        ArrayList<Series> afterUpdate = new ArrayList<Series>();
        try {

            afterUpdate = DatabaseHandler.getInstance(this).GetShowsToUpdate(updateAllShows, false);
        } catch (Exception ex) {

        }
        new ShowService(getBaseContext()).checkIfShowGotNewAirTime(series, afterUpdate, showNotificationOnNewdate);

        SharedPreferences settings = getSharedPreferences("Twee", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Summary text: the current time plus the count, e.g. the timestamp followed by " (7
        // shows)".
        editor.putString("LastSuccessfullUpdate", DateTime.now().toString() + " (" + numberOfShowsToUpdate + " shows)");

        editor.putString("LastAPIUpdate", lastApiUpdate);
        // Time of writing, at the end of the run, so the next interval check counts from
        // completion.
        editor.putLong("autoupdates_last_update", System.currentTimeMillis());

        // commit writes synchronously, so the values are stored before the completion event is
        // posted.
        editor.commit();
    }
}
