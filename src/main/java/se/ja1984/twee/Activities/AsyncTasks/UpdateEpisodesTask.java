/*
 * Refreshes one stored show from its full series XML: it fills show details that are still empty
 * and writes the episode list to the database. doInBackground downloads and parses the XML and
 * patches the Series row through DatabaseHandler and ShowService. It then maps every Episode
 * element to an Episode model and passes the list to UpdateAndAddEpisodes. onPostExecute hands the
 * Boolean result to the TaskCompleted callback. Every early exit returns false before any database
 * write.
 */
package se.ja1984.twee.Activities.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.R;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;
import se.ja1984.twee.utils.XMLParser;

/**
 * Downloads the full episode list for one series id (params[0]) and stores it. Returns false when
 * the download or parse yields nothing usable or the episodes could not be stored.
 */
public class UpdateEpisodesTask extends AsyncTask<String, String, Boolean> {

    /**
     * Set only when storing the episodes fails; it decides both the closing log line and the
     * returned result.
     */
    private Exception exception = null;
    TaskCompleted taskCompleted;

    private Context _context;

    public UpdateEpisodesTask(Context c, TaskCompleted taskCompleted) {
        this._context = c;
        this.taskCompleted = taskCompleted;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The callback runs on the UI thread, before the base class implementation.
        taskCompleted.onTaskComplete(result);
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Log.d("Twee", "Beginn update");
        // The file name follows the preferred show language, e.g. "sv" gives .../all/sv.xml; the
        // %s slot is filled with the series id on the next line.
        String URL = (!Utils.preferedShowLanguage.equals("en") ? "http://thetvdb.com/api/YOUR_TVDB_API_KEY/series/%s/all/" + Utils.preferedShowLanguage + ".xml": "http://thetvdb.com/api/YOUR_TVDB_API_KEY/series/%s/all/en.xml");
        URL = String.format(URL, params[0]);
        XMLParser xmlParser = new XMLParser();
        String xml = xmlParser.getXmlFromUrl(URL);
        // A null or empty body, or one containing "Query failed", counts as a failed download, so
        // nothing is written.
        if (xml == null || xml.equals("") || xml.contains("Query failed"))
            return false;

        // Progress is published only once the download has succeeded.
        publishProgress(_context.getString(R.string.message_episodes_updates));

        Document doc = xmlParser.getDomElement(xml); // getting DOM element
        if (doc == null || doc.equals(""))
            return false;

        NodeList xmlSeries = doc.getElementsByTagName("Series");
        if (xmlSeries == null)
            return false;

        NodeList xmlNodes = doc.getElementsByTagName("Episode");
        if (xmlNodes == null)
            return false;

        ArrayList<Episode> episodes = new ArrayList<>();
        DatabaseHandler handler = DatabaseHandler.getInstance(_context);

        // The first Series element carries the show-level fields; if it is absent, the lookups in
        // the block below fail and the error is swallowed.
        Element series = (Element) xmlSeries.item(0);
        try {
            // Show details are filled only where the stored value is empty, so an existing
            // network, country or poster is kept. Any error here is ignored so that the episodes
            // are still saved.
            Series s = handler.GetShowById(params[0]);

            if (s != null) {
                if (Utils.StringIsNullOrEmpty(s.getNetwork())) {
                    s.setRuntime(xmlParser.getValue(series, "Runtime"));
                    s.setNetwork(xmlParser.getValue(series, "Network"));
                    handler.UpdateRuntimeAndNetwork(s);
                }

                if (Utils.StringIsNullOrEmpty(s.getCountry())) {
                    ShowService showService = new ShowService(_context);
                    showService.updateShowCountry(s);
                }

                if (Utils.StringIsNullOrEmpty(s.getPoster())) {
                    s.setPoster(xmlParser.getValue(series, "poster"));
                    DatabaseHandler.getInstance(_context).SavePoster(s);
                }
            }
        } catch (Exception e) {

        }

        // Each Episode element becomes one model tied to params[0] and marked with watched "0".
        for (int i = 0; i < xmlNodes.getLength(); i++) {
            Episode e = new Episode();
            Element element = (Element) xmlNodes.item(i);

            e.setAired(xmlParser.getValue(element, "FirstAired"));
            e.setEpisode(xmlParser.getValue(element, "EpisodeNumber"));
            e.setSeason(xmlParser.getValue(element, "SeasonNumber"));
            e.setSeriesId(params[0].toString());
            e.setSummary(xmlParser.getValue(element, "Overview"));
            e.setTitle(xmlParser.getValue(element, "EpisodeName"));
            e.setLastUpdated(xmlParser.getValue(element, "lastupdated"));
            e.setEpisodeId(xmlParser.getValue(element, "id"));
            e.setWatched("0");
            episodes.add(e);
        }

        try {
            handler.UpdateAndAddEpisodes(episodes, params[0], false);
        } catch (Exception ex) {
            exception = ex;
        }

        // A failed database update skips this log line and the task reports false.
        if (exception == null) {
            Log.d("Twee", "Done update");
        }

        return exception == null;
    }
}
