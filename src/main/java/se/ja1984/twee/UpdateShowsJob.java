/*
 * Runs a scheduled background refresh of the user's stored TV shows as a JobScheduler job, with
 * the network and database work done on an AsyncTask. onStartJob starts UpdateShowTasks. Its
 * doInBackground loads settings and stops early if the refresh interval has not passed or if Wi-Fi
 * is required but absent. Otherwise it fetches each show's XML from TheTVDB, updates show fields
 * and episodes in the database, and calls SuccessFullUpdate to compare air times and record the
 * run in preferences. The task's boolean result reaches onPostExecute, which ends the job and asks
 * for a reschedule only when the run stopped for lack of Wi-Fi. Fields set in onStartJob and the
 * task (parameters, series, lastApiUpdate, the counter) carry state between them and
 * SuccessFullUpdate.
 */
package se.ja1984.twee;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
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

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class UpdateShowsJob extends JobService {

    /**
     * Every notify call uses this one ID, so each call replaces the same progress notification and
     * one cancel removes it.
     */
    private static final int MY_NOTIFICATION_ID = 1;

    private static final int MY_ALARM_ID = 1;
    NotificationManager notificationManager;
    /**
     * Kept so the task's onPostExecute can pass the parameters that started the job back to
     * jobFinished.
     */
    JobParameters parameters;
    UpdateShowTasks task;
    /**
     * Set to this service in onStartJob; the background task uses it for preferences, the database
     * and notifications.
     */
    private Context _context;
    public static final String OVERRIDE_OPTIONS = "Override";
    long refreshRate;

    String lastApiUpdate;
    /**
     * Counts every show the loop reaches, including those skipped after a failed download or
     * parse; reset per run and written into the LastSuccessfullUpdate text.
     */
    int numberOfShowsToUpdate = 0;
    /**
     * Captured when the job starts and saved as autoupdates_last_update, so the next interval
     * check counts from the start of this run, not its end.
     */
    long jobStartTime = 0;
    /**
     * Read in doInBackground; SuccessFullUpdate reuses updateAllShows so its after-update query
     * selects the same shows as the first query.
     */
    Boolean updateAllShows, showNotificationOnNewdate;
    /**
     * Shows loaded before the update; SuccessFullUpdate passes them with a fresh query result to
     * checkIfShowGotNewAirTime.
     */
    ArrayList<Series> series;

    /**
     * Returning true tells JobScheduler that the work goes on in the task, so the job stays held
     * until onPostExecute calls jobFinished.
     */
    @Override
    public boolean onStartJob(JobParameters params) {

        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        _context = this;

        jobStartTime = System.currentTimeMillis();
        numberOfShowsToUpdate = 0;

        parameters = params;
        task = new UpdateShowTasks();
        task.execute();
        return true;
    }

    /**
     * Cancelling with interruption stops the task, and a cancelled AsyncTask does not run
     * onPostExecute. Returning false asks the scheduler not to reschedule this stopped run.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        if (task != null) {
            task.cancel(true);
        }

        return false;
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

    /**
     * Kept across the loop so each iteration only changes progress and text, then reposts the
     * notification under the same ID.
     */
    NotificationCompat.Builder notification;
    /*
     * Updates the stored shows in the background
     */

    private class UpdateShowTasks extends
            AsyncTask<Void, Void, Boolean> {


        /**
         * result is true when the run finished or was too soon, and false when Wi-Fi was required
         * but missing or its check threw. Negating it requests a reschedule only in the false
         * case.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            jobFinished(parameters, !result);
            super.onPostExecute(result);
        }



        @Override
        protected Boolean doInBackground(Void... params) {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
            SharedPreferences Selected = _context.getSharedPreferences("Twee", Context.MODE_PRIVATE);
            // The profile (default 1) and the date settings below are static on Utils and are
            // refreshed from preferences at the start of each run.
            Utils.selectedProfile = Selected.getInt("Profile", 1);

            Utils.useLocalizedTimezone = settings.getBoolean("pref_localizedtime", false);
            // pref_offset is stored as a string and must parse as an integer, default 0; a
            // non-numeric value throws NumberFormatException.
            Utils.offsetDays = Integer.parseInt(settings.getString("pref_offset", "0"));

            Boolean showNotification = settings.getBoolean("pref_updatenotification", false);
            showNotificationOnNewdate = settings.getBoolean("pref_updatenewdatenotification", true);
            Boolean wifiOnly = settings.getBoolean("pref_updateonlyonwifi", false);
            updateAllShows = settings.getBoolean("pref_updateendedshows", false);
            // User settings come from the default store. Run bookkeeping (LastAPIUpdate,
            // autoupdates_last_update) comes from the private Twee store, which SuccessFullUpdate
            // writes back.
            lastApiUpdate = Selected.getString("LastAPIUpdate", "0");
            String language = settings.getString("pref_showlanguage", "en");

            long lastUpdated = Selected.getLong("autoupdates_last_update", 0);
            // Interval in minutes, stored as a string with default 1440, and multiplied by 60 *
            // 1000 below to match millisecond timestamps.
            long refreshRate = Long.parseLong(settings.getString("pref_backgroundrepeat", "1440"));

            long idleTime = System.currentTimeMillis() - lastUpdated;

            Log.d("Time to update?", idleTime < refreshRate * 60 * 1000 ? "no" : "yes");

            // Too soon returns true, so the job ends without reschedule. With 1440 the limit is
            // 86,400,000 ms, and a run 10 hours (36,000,000 ms) after the last one fetches
            // nothing. A missing stored time reads as 0, so that check always passes.
            if (System.currentTimeMillis() - lastUpdated
                    < refreshRate * 60 * 1000)
                return true;

            // An exception while checking Wi-Fi counts as no Wi-Fi.
            try {
                // Returning false makes onPostExecute request a reschedule; nothing is written, so
                // the stored last-update time is unchanged.
                if (wifiOnly) {
                    final ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (!mWifi.isConnected())
                        return false;
                }
            } catch (Exception ex) {
                return false;
            }

            series = new ArrayList<Series>();


            Log.d("Twee background updates", "Starting..");

                try {
                    // If this query throws, series stays the empty list created above, the loop
                    // does nothing, and the run still finishes through SuccessFullUpdate.
                    series = DatabaseHandler.getInstance(_context).GetShowsToUpdate(updateAllShows, false);

                } catch (Exception ex) {
                    Log.d("GetShowsToUpdate", "" + ex.getMessage());
                    Utils.reportError(ex);
                }
                if (showNotification) {

                    // Ongoing keeps the notification from being dismissed while work runs, and
                    // only-alert-once stops the repeated notify calls in the loop from alerting
                    // again.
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

                    // Incremented before the download, so a show skipped after a failed fetch is
                    // still counted.
                    numberOfShowsToUpdate++;
                    if (showNotification) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
                        // Progress is the index, so it counts finished shows: with 4 shows, while
                        // the third (i = 2) is fetched the bar shows 2 of 4.
                        notification.setProgress(series.size(), i, false);
                        notification.setContentText("Updating " + serieName);
                        notificationManager.notify(MY_NOTIFICATION_ID,
                                notification.build());
                    }
                    // %s takes the series ID; any language other than en only changes the file
                    // name, for example de gives .../all/de.xml.
                    String UPDATE_URL = "http://thetvdb.com/api/YOUR_API_KEY/series/%s/all/en.xml";
                    if (!language.equals("en")) {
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
                            // The poster is fetched only when none is stored, and it is saved at
                            // once through SavePoster, apart from the partial-update flag.
                            if (Utils.StringIsNullOrEmpty(show.getPoster())) {
                                //Serie doesnt have a poster - lets fetch one.
                                String poster = parser.getValue(e, "poster");
                                show.setPoster(poster);
                                DatabaseHandler.getInstance(_context).SavePoster(show);
                            }
                            // Each update call that returns true sets the flag, and one
                            // PartialUpdateShow call then writes all changes, so a show with no
                            // changes causes no write.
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
                                    // Spaces are removed before the comparison, so 8:00 PM becomes
                                    // 8:00PM.
                                    airstime = airstime.replace(" ", "");
                                } catch (Exception ex) {

                                }
                            }
                            // A failure in the air-time update or the partial save is dropped, and
                            // the loop still goes on to the country and the episodes.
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

                    // The country is looked up through ShowService only when it is empty; an
                    // IOException is printed and the episodes are still processed.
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

                            // Every Episode element becomes an Episode marked unwatched and is
                            // appended to show.Episodes; one UpdateAndAddEpisodes call then writes
                            // them for this show.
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
                                // After a failed save the notification is removed and the error
                                // reported; the next show's notify call posts it again.
                                if (showNotification) {
                                    notificationManager.cancel(MY_NOTIFICATION_ID);
                                }
                                Utils.reportError(ex);
                            }
                            Log.d("UpdateShowJob", show.getName() + " - done");
                        }
                    }
                }
            if (showNotification) {
                notificationManager.cancel(MY_NOTIFICATION_ID);
            }

            Log.d("Twee background updates", "Finished..");
            // Runs only after all shows are written. The completion event comes last, after the
            // database and preferences are updated.
            DatabaseHandler.getInstance(_context).UnwatchUpcomingEpisodes();
            SuccessFullUpdate();
            BusProvider.getInstance().post(new UpdateCompleteEvent(true));
            return true;
        }
    }

    /**
     * Re-runs the show query after the update and gives both lists to ShowService to detect new
     * air times, then records the run. If the re-read throws, afterUpdate stays empty.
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

        // The current time followed by the count, for example the timestamp then " (12 shows)".
        editor.putString("LastSuccessfullUpdate", DateTime.now().toString() + " (" + numberOfShowsToUpdate + " shows)");

        editor.putString("LastAPIUpdate", lastApiUpdate);
        editor.putLong("autoupdates_last_update", jobStartTime);

        // commit writes synchronously, so the values are stored before the completion event is
        // posted.
        editor.commit();
    }
}
