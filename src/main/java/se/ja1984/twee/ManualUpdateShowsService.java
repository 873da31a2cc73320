/*
 * Refreshes episode data for the stored shows. It reads the language, profile and update
 * preferences, fetches each show's full XML record, fills in a missing runtime, network and
 * poster, parses every Episode element into the show's Episodes list and saves it with
 * UpdateAndAddEpisodes. SuccessFullBuild then passes the updated list and a second query's result
 * to ShowService.checkIfShowGotNewAirTime and replies RESULT_OK to the Messenger the caller put
 * under EXTRA_MESSENGER. updateAllShows, showNotificationOnNewdate and series are set in
 * onHandleIntent and read by SuccessFullBuild, so it must run after the loop.
 */
package se.ja1984.twee;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;
import se.ja1984.twee.utils.XMLParser;

public class ManualUpdateShowsService extends IntentService
{
    Boolean updateAllShows;
    Boolean showNotificationOnNewdate;
    ArrayList<Series> series;
    static final String KEY_SERIES = "Series";
    static final String KEY_EPISODE = "Episode";
    static final String KEY_EP_ID = "id";
    static final String KEY_EP_AIRED = "FirstAired";
    static final String KEY_EP_TITLE = "EpisodeName";
    static final String KEY_EP_EPISODE = "EpisodeNumber";
    static final String KEY_EP_SEASON = "SeasonNumber";
    static final String KEY_EP_SUMMARY = "Overview";
    static final String KEY_LASTUPDATED = "lastupdated";
    /**
     * %s takes the series id. Languages other than "en" append the language code plus ".xml", so
     * "de" gives a path ending in all/de.xml.
     */
    static final String KEY_FULLURL = "http://www.thetvdb.com//data/series/%s/all/";
    static final String KEY_RUNTIME = "Runtime";
    static final String KEY_NETWORK = "Network";
    private static final int MY_NOTIFICATION_ID = 1;
    private static final int MY_ALARM_ID = 1;
    NotificationCompat.Builder notification;
    NotificationManager notificationManager;

    public ManualUpdateShowsService()
    {


        super("UpdateShows");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {


        Log.d("Update", "Starting service!");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences sharedPreferences = getSharedPreferences("Twee", MODE_PRIVATE);
        // Sets the static selected profile from the "Twee" preferences, defaulting to 1, before
        // any database query runs.
        Utils.selectedProfile = sharedPreferences.getInt("Profile", 1);

        String language = sharedPref.getString("pref_showlanguage", "en");
        updateAllShows = sharedPref.getBoolean("pref_updateendedshows", false);
        showNotificationOnNewdate = sharedPref.getBoolean("pref_updatenewdatenotification", true);

        // If GetShowsToUpdate throws, this empty list stays in place and the loop does nothing.
        this.series = new ArrayList<>();

        try {
            series = DatabaseHandler.getInstance(this).GetShowsToUpdate(true, false);
        } catch (Exception ex) {
            Log.d("GetShowsToUpdate", "" + ex.getMessage());
        }

        for (int i = 0; i < series.size(); i++) {

            Series thisSeries = series.get(i);
            String seriesId = thisSeries.getSeriesId();

            String seriesName = thisSeries.getName();
            String fullURL = KEY_FULLURL;

            if (!language.equals("en")) {
                fullURL += language + ".xml";
            }

            String URL = String.format(fullURL, seriesId);
            XMLParser parser = new XMLParser();
            String xml = parser.getXmlFromUrl(URL); // getting XML from URL

            // A body that contains "Query failed" is treated like a failed download, and the show
            // is skipped.
            if (xml == null || xml.equals("") || xml.contains("Query failed")) {
                continue;
            }

            Document doc = parser.getDomElement(xml); // getting DOM element

            if (doc == null || doc.equals("")) {
                continue;
            }

            ArrayList<Episode> episodes;
            Element e;
            NodeList nl = doc.getElementsByTagName(KEY_SERIES);
            if (nl == null) {
                continue;
            }

            if (nl != null) {
                NodeList episodeNodes = doc.getElementsByTagName(KEY_EPISODE);

                if (episodeNodes == null) {
                    continue;
                }

                episodes = new ArrayList<>();
                // The first Series element carries the show-level runtime, network and poster
                // values.
                e = (Element) nl.item(0);
                if (thisSeries != null) {

                    try {
                        // Runtime and network are written together only when the network is empty,
                        // and the poster only when none is stored. Any exception is swallowed, so
                        // the episodes are still parsed.
                        if (Utils.StringIsNullOrEmpty(series.get(i).getNetwork())) {
                            thisSeries.setRuntime(parser.getValue(e, KEY_RUNTIME));
                            thisSeries.setNetwork(parser.getValue(e, KEY_NETWORK));
                            DatabaseHandler.getInstance(this).UpdateRuntimeAndNetwork(thisSeries);
                        }

                        if (Utils.StringIsNullOrEmpty(series.get(i).getPoster())) {
                            thisSeries.setPoster(parser.getValue(e, "poster"));
                            DatabaseHandler.getInstance(this).SavePoster(thisSeries);
                        }

                    } catch (Exception ex) {


                    }

                }

                // Builds one Episode per Episode element, copying its fields, with watched always
                // set to "0".
                for (int j = 0; j < episodeNodes.getLength(); j++) {
                    Episode episode = new Episode();
                    Element ep = (Element) episodeNodes.item(j);
                    episode.setAired(parser.getValue(ep, KEY_EP_AIRED));
                    episode.setEpisode(parser.getValue(ep, KEY_EP_EPISODE));
                    episode.setSeason(parser.getValue(ep, KEY_EP_SEASON));
                    episode.setSeriesId(seriesId);
                    episode.setSummary(parser.getValue(ep, KEY_EP_SUMMARY));
                    episode.setTitle(parser.getValue(ep, KEY_EP_TITLE));
                    episode.setLastUpdated(parser.getValue(ep, KEY_LASTUPDATED));
                    episode.setEpisodeId(parser.getValue(ep, KEY_EP_ID));
                    episode.setWatched("0");
                    thisSeries.Episodes.add(episode);

                }
                Log.d("Update", "" + seriesName);

                try {
                    // Failures are logged per show so that one bad save does not stop the
                    // remaining shows.
                    DatabaseHandler.getInstance(this).UpdateAndAddEpisodes(thisSeries,false);
                } catch (Exception ex) {
                    Log.d("UpdateAndAddEpisodes", "" + ex.getMessage());
                }


            }
        }

        // A reply is sent only when the intent carries extras.
        SuccessFullBuild(intent.getExtras());
    }

    private void SuccessFullBuild(Bundle extras) {

        if (extras != null) {
            Messenger messenger = (Messenger) extras.get(EXTRA_MESSENGER);
            Message msg = Message.obtain();
            msg.arg1 = Activity.RESULT_OK;
            try {
                ArrayList<Series> notgoneSeries = new ArrayList<>();
                try {
                    // Uses the updateAllShows preference. If the query throws, the list stays
                    // empty.
                    notgoneSeries = DatabaseHandler.getInstance(this).GetShowsToUpdate(updateAllShows, false, false);
                } catch (Exception ex) {
                }
                ShowService showService = new ShowService(getBaseContext());
                // this.series now holds the shows with their parsed episodes attached, and it is
                // compared against notgoneSeries.
                showService.checkIfShowGotNewAirTime(this.series, notgoneSeries, showNotificationOnNewdate);
                // RESULT_OK goes back only after the air-time check has finished. A
                // RemoteException while sending is logged.
                messenger.send(msg);
            } catch (RemoteException e1) {
                Log.w(getClass().getName(), "Exception sending message", e1);
            }

        }
    }


    public static final String EXTRA_MESSENGER = "se.ja1984.twee.EXTRA_MESSENGER";
}
