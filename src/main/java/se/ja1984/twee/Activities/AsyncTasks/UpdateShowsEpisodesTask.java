/*
 * Runs the same refresh for every series id given, one after another on the background thread. For
 * each id it downloads the full series XML in the preferred language and fills stored show details
 * that are still empty. It then builds Episode models from every Episode element and saves them
 * with UpdateAndAddEpisodes. The exception field is shared across all ids and decides the single
 * Boolean passed to the TaskCompleted callback in onPostExecute.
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

public class UpdateShowsEpisodesTask extends AsyncTask<String, String, Boolean> {

    private Exception exception = null;
    TaskCompleted taskCompleted;

    private Context _context;

    public UpdateShowsEpisodesTask(Context c, TaskCompleted taskCompleted) {
        this._context = c;
        this.taskCompleted = taskCompleted;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Reports the result to the callback before calling the base implementation.
        taskCompleted.onTaskComplete(result);
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... seriesIds) {
        // Ids are processed in the order given, and ids handled before a failure stay saved.
        for (String seriesId : seriesIds) {
            Log.d("Twee", "Beginn update" + seriesId);
            // The language is checked for each id, e.g. a preferred language of "de" makes the
            // request end in /de.xml, and any other case ends in /en.xml.
            String URL = "http://thetvdb.com/api/YOUR_TVDB_API_KEY/series/%s/all/en.xml";
            if (!Utils.preferedShowLanguage.equals("en"))
                URL = "http://thetvdb.com/api/YOUR_TVDB_API_KEY/series/%s/all/" + Utils.preferedShowLanguage + ".xml";

            URL = String.format(URL, seriesId);
            // A new parser is created for every id.
            XMLParser xmlParser = new XMLParser();
            String xml = xmlParser.getXmlFromUrl(URL);
            // A download or parse failure returns false at once, so the remaining ids in this run
            // are not updated.
            if (xml == null || xml.equals("") || xml.contains("Query failed"))
                return false;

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

            // Only the first Series element is used for the show-level fields.
            Element series = (Element) xmlSeries.item(0);
            try {
                // Empty network, country or poster values of the stored show are filled from this
                // XML or through ShowService. Errors are printed and skipped so that the episodes
                // are still stored.
                Series s = handler.GetShowById(seriesId);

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
                e.printStackTrace();
            }

            // Each episode gets this iteration's series id and has watched set to "0" before it is
            // saved.
            for (int i = 0; i < xmlNodes.getLength(); i++) {
                Episode e = new Episode();
                Element element = (Element) xmlNodes.item(i);

                e.setAired(xmlParser.getValue(element, "FirstAired"));
                e.setEpisode(xmlParser.getValue(element, "EpisodeNumber"));
                e.setSeason(xmlParser.getValue(element, "SeasonNumber"));
                e.setSeriesId(seriesId.toString());
                e.setSummary(xmlParser.getValue(element, "Overview"));
                e.setTitle(xmlParser.getValue(element, "EpisodeName"));
                e.setLastUpdated(xmlParser.getValue(element, "lastupdated"));
                e.setEpisodeId(xmlParser.getValue(element, "id"));
                e.setWatched("0");
                episodes.add(e);
            }

            // The exception field is never reset. After one failed update, "Done update" is no
            // longer logged for any later series in this run, and the task returns false.
            try {
                handler.UpdateAndAddEpisodes(episodes, seriesId, false);
            } catch (Exception ex) {
                ex.printStackTrace();
                exception = ex;
            }

            if (exception == null) {
                Log.d("Twee", "Done update");
            }
        }
        // True only when saving episodes failed for none of the processed ids.
        return exception == null;
    }
}
