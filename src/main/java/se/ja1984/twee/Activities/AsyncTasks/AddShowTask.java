/*
 * Downloads a series record with all its episodes from thetvdb on a background thread, turns the
 * XML into a Series and a list of Episode objects, fetches the banner and optionally the fanart
 * image, and saves show and episodes to the database. The series id comes in as the first task
 * parameter, and the built Series, or null on any failure, is handed to the TaskCompleted callback
 * on the UI thread. When notifications are enabled, an ongoing progress notification is shown at
 * the start and cancelled at the end, and the elapsed time is sent to Analytics on every path.
 */
package se.ja1984.twee.Activities.AsyncTasks;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.ja1984.twee.Activities.Helpers.Analytics;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.R;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.DateHelper;
import se.ja1984.twee.utils.ImageService;
import se.ja1984.twee.utils.Utils;
import se.ja1984.twee.utils.XMLParser;

public class AddShowTask extends AsyncTask<String, String, Series> {

    /**
     * The same id is used by every notify and cancel call, so they all refer to one notification.
     */
    private final static int ADD_SHOW_NOTIFICATION = 2;
    private String _country;
    private final String TAG = "AddShowTask";
    private NotificationManager notificationManager;
    private android.support.v4.app.NotificationCompat.Builder notification;

    private Context _context;
    private TaskCompleted _taskCompleted;

    /**
     * Lets the caller choose whether a progress notification is shown; watched marks every
     * imported episode as seen, and list is stored on the show.
     */
    public AddShowTask(Context context, boolean displayNotification, TaskCompleted taskCompleted, String country, boolean watched, String list) {

        _context = context;
        _displayNotification = displayNotification;
        _taskCompleted = taskCompleted;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        _country = country;
        _watched = watched;
        _list = list;
    }

    private Boolean _displayNotification;
    private boolean _watched;
    private String _list;

    /**
     * Same as the other constructor, with displayNotification set to true.
     */
    public AddShowTask(Context context, TaskCompleted taskCompleted, String country, boolean watched, String list) {

        _context = context;
        _displayNotification = true;
        _taskCompleted = taskCompleted;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        _country = country;
        _watched = watched;
        _list = list;
    }

    @Override
    protected Series doInBackground(String... params) {

        // Taken before any work, so the timing in finally covers the download, parsing, image
        // fetches and database writes.
        long start = System.nanoTime();
        Series show = new Series();
        try {
            Log.d(TAG, "Start");

            // Shows the notification before the network call; it does nothing when notifications
            // are off.
            showNotification();
            String url = String
                    .format("http://thetvdb.com/api/YOUR_TVDB_API_KEY/series/%s/all/en.xml",
                            params[0]);
            XMLParser parser = new XMLParser();
            String xml = parser.getXmlFromUrl(url); // getting XML

            // A null or empty response skips to the null result, which makes onPostExecute cancel
            // the notification.
            if (xml != null && !xml.equals("")) {

                ArrayList<Episode> episodes = new ArrayList<>();
                Document doc = parser.getDomElement(xml); // getting DOM element
                if (doc != null) {
                    NodeList shows = doc.getElementsByTagName("Series");
                    if (shows != null) {
                        NodeList eps = doc.getElementsByTagName("Episode");
                        if (eps != null) {

                            // Only the first Series element is read; its SeriesName also replaces
                            // the notification text, e.g. "Adding " followed by the name.
                            Element seriesNode = (Element) shows.item(0);
                            if (_displayNotification) {
                                notification.setContentText("Adding " + parser.getValue(seriesNode, "SeriesName"));
                                notificationManager.notify(ADD_SHOW_NOTIFICATION, notification.build());
                            }
                            show.setActors(parser.getValue(seriesNode, "Actors"));
                            // Stores day and time joined by a space, e.g. Monday and 8:00 PM give
                            // "Monday 8:00 PM".
                            show.setAirs(parser.getValue(seriesNode,
                                    "Airs_DayOfWeek")
                                    + " "
                                    + parser.getValue(seriesNode, "Airs_Time"));
                            show.setFirstAired(parser.getValue(seriesNode,
                                    "FirstAired"));

                            show.setGenre(parser.getValue(seriesNode, "Genre"));
                            show.setRuntime(parser.getValue(seriesNode,
                                    "Runtime"));
                            show.setNetwork(parser.getValue(seriesNode,
                                    "Network"));
                            show.setSeriesId(parser.getValue(seriesNode, "id"));
                            show.setPoster(parser.getValue(seriesNode,
                                    "poster"));
                            show.setImdbId(parser.getValue(seriesNode,
                                    "IMDB_ID"));
                            show.setName(parser.getValue(seriesNode,
                                    "SeriesName"));
                            show.setRating(parser.getValue(seriesNode,
                                    "Rating"));
                            show.setStatus(parser.getValue(seriesNode,
                                    "Status"));
                            show.setSummary(parser.getValue(seriesNode,
                                    "Overview"));
                            show.setLastUpdated(parser.getValue(seriesNode,
                                    "lastupdated"));
                            show.setShouldUpdate("1");
                            show.setList(_list);
                            // Computed after the other fields are set, since it receives the whole
                            // show; it must also come before the episode loop, which converts
                            // every air date using this country.
                            show.setCountry(new ShowService(_context).getShowCountry(show));

                            String airs = parser.getValue(seriesNode,
                                    "Airs_Time");

                            if (!Utils.StringIsNullOrEmpty(airs)) {
                                // This copy of the time is used only for converting episode air
                                // dates, with spaces removed, e.g. "8:00 PM" becomes "8:00PM".
                                airs = airs.replace(" ", "");
                            }

                            String banner = parser.getValue(seriesNode, "banner");

                            // A failed image download is only printed, so the show is still saved
                            // without that image.
                            if (!banner.equals("")) {

                                try {
                                    show.setImage(new ImageService().getBitmapFromURL(
                                            banner, show.getSeriesId(), _context));
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                            if (Utils.downloadHeaderImage) {
                                String fanart = parser.getValue(seriesNode, "fanart");
                                if (!fanart.equals("")) {
                                    try {
                                        // The fanart is passed under a key distinct from the
                                        // banner's: series 12345 gives 12345_big, while the banner
                                        // uses 12345.
                                        show.setHeader(new ImageService().getBitmapFromURL(
                                                fanart, show.getSeriesId() + "_big", _context));
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The show is written before any episode is parsed, so an exception
                            // later on leaves the show stored while the task result becomes null.
                            DatabaseHandler.getInstance(_context).AddShow(show);

                            // Builds all episodes in memory and saves them in one AddEpisodes call
                            // after the loop.
                            for (int e = 0; e < eps.getLength(); e++) {
                                Episode episode = new Episode();

                                Node epiNode = eps.item(e);

                                Element epiElement = (Element) epiNode;

                                // Converts the listed first-air date to local time, using the
                                // show's compacted air time and its country.
                                episode.setAired(new DateHelper().ConvertToLocalTime(
                                        parser.getValue(epiElement, "FirstAired"),
                                        airs, null, show.getCountry()));
                                episode.setEpisode(parser.getValue(epiElement,
                                        "EpisodeNumber"));
                                episode.setSeason(parser.getValue(epiElement,
                                        "SeasonNumber"));
                                episode.setSeriesId(show.getSeriesId());
                                episode.setSummary(parser.getValue(epiElement,
                                        "Overview"));
                                episode.setTitle(parser.getValue(epiElement,
                                        "EpisodeName"));
                                episode.setLastUpdated(parser.getValue(
                                        epiElement, "lastupdated"));

                                episode.setEpisodeId(parser.getValue(epiElement,
                                        "id"));

                                // Watched is stored as the string "1" or "0" rather than as a
                                // boolean.
                                episode.setWatched(_watched ? "1" : "0");

                                episodes.add(episode);

                            }

                            DatabaseHandler.getInstance(_context).AddEpisodes(
                                    episodes);

                            // Runs only once the episodes are stored.
                            if (_watched) {
                                ShowService service = new ShowService(_context);
                                service.setShowAsWatched(show.getSeriesId(), true);
                            }

                            Log.d(TAG, "Done!");

                            // Cancels the notification on success; on the failure path
                            // onPostExecute cancels it instead.
                            hideNotification();
                            return show;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure while adding the show results in a null result
        } finally {
            // Nanoseconds divided by 1,000,000 give milliseconds, e.g. 2,500,000,000 ns is
            // reported as 2500; a show without a name is reported with an empty label.
            long end = System.nanoTime() - start;
            Analytics.trackTiming(_context, "Search", end / 1000000, "Add show", !Utils.StringIsNullOrEmpty(show.getName()) ? show.getName() : "");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Series result) {
        // Only a null result cancels here; on success hideNotification has already done it.
        if (result == null) {

            notificationManager.cancel(ADD_SHOW_NOTIFICATION);
        }
        // The callback gets the result in both cases and must handle null.
        _taskCompleted.onTaskComplete(result);
        super.onPostExecute(result);
    }

    private void hideNotification() {
        if (!_displayNotification)
            return;
        notificationManager.cancel(ADD_SHOW_NOTIFICATION);

    }

    private void showNotification() {
        if (!_displayNotification)
            return;
        // Ongoing, with an indeterminate progress bar; alerting only once keeps the later change
        // to "Adding ..." text from alerting again.
        notification = new NotificationCompat.Builder(_context)//
                .setSmallIcon(R.drawable.notification_icon)//
                .setWhen(0)//
                .setOngoing(true)//
                .setChannelId(Utils.generalNotificationChannel)//
                .setProgress(0, 0, true)//
                .setOnlyAlertOnce(true)//
                .setContentTitle("Adding show");

        NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ADD_SHOW_NOTIFICATION, notification.build());
    }
}
