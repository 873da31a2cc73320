/*
 * Searches the online series catalogue by name in the background and turns each Series element of
 * the XML reply into a TraktSearchResult. doInBackground downloads and parses the reply, fills one
 * result per element and records how long the search took. onPostExecute then passes the list to
 * the TaskCompleted callback on the UI thread. The list is created before the request, so when
 * anything fails the callback gets an empty or partial list, never null.
 */
package se.ja1984.twee.Activities.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.ja1984.twee.Activities.Helpers.Analytics;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.dto.Images;
import se.ja1984.twee.dto.TraktSearchResult;
import se.ja1984.twee.utils.XMLParser;

public class SearchTvdbTask extends AsyncTask<String, Void, ArrayList<TraktSearchResult>> {
    Exception exception = null;
    Context context;
    TaskCompleted taskCompleted;

    public SearchTvdbTask(Context context, TaskCompleted taskCompleted) {
        this.context = context;
        this.taskCompleted = taskCompleted;
    }

    @Override
    protected void onPostExecute(ArrayList<TraktSearchResult> result) {
        taskCompleted.onTaskComplete(result);
    }

    @Override
    protected ArrayList<TraktSearchResult> doInBackground(String... params) {
        long startTime = System.nanoTime();
        ArrayList<TraktSearchResult> results = new ArrayList<>();
        try {
            XMLParser parser = new XMLParser();
            // The name is URL-encoded as UTF-8, so a query such as "The Office" is sent as
            // "The+Office".
            String xml = parser.getXmlFromUrl(String.format("http://www.thetvdb.com/api/GetSeries.php?seriesname=%s", URLEncoder.encode(params[0], "UTF-8")));
            if (xml != null) {
                Document doc = parser.getDomElement(xml);

                NodeList nl1 = doc.getElementsByTagName("Series");
                for (int i = 0; i < nl1.getLength(); i++) {
                    TraktSearchResult res = new TraktSearchResult();
                    Element e = (Element) nl1.item(i);

                    res.title = parser.getValue(e, "SeriesName");
                    res.tvdb_id = parser.getValue(e, "seriesid");
                    res.first_aired = parser.getValue(e, "FirstAired");
                    res.overview = parser.getValue(e, "Overview");
                    // The first four characters of FirstAired are taken as the year. A series with
                    // an empty or short value keeps year 0.
                    if (res.first_aired.length() >= 4)
                        res.year = Integer.parseInt(res.first_aired.substring(0, 4));
                    res.images = new Images();
                    // The banner path from the reply is appended to the fixed banners base path
                    // and stored as the fanart image.
                    res.images.fanart = "http://www.thetvdb.com/banners/" + parser.getValue(e, "banner");
                    res.runtime = "-";
                    results.add(res);
                }
            }
        } catch (Exception ex) {
            // Any failure ends the loop, including a FirstAired that starts with non-digits, since
            // parseInt throws on it; results added before the failure are still returned.
            exception = ex;
        } finally {
            long endTime = System.nanoTime();
            // The nanosecond difference divided by 1,000,000 gives milliseconds, e.g. 250,000,000
            // ns is reported as 250.
            Analytics.trackTiming(context, "Search", (endTime - startTime) / 1000000, "Search Trakt", "Trakt");
        }

        return results;
    }
}
