/*
 * Fills in missing artwork for every stored show, running on the IntentService worker thread. It
 * loads all shows, skips any that already has a banner image, a header and a poster, and fetches
 * the series XML record for the rest. The poster value is saved at once. Banner and header are
 * downloaded into files and collected on a fresh Series that carries only the id, which is then
 * written with UpdateShowImage. showNotification must run before the loop, because the loop keeps
 * updating the shared builder field to show progress, and the notification is cancelled when all
 * shows are done.
 */
package se.ja1984.twee;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.ImageService;
import se.ja1984.twee.utils.Utils;
import se.ja1984.twee.utils.XMLParser;

public class DownloadImagesService extends IntentService {
    /**
     * Bound to the service instance at construction and used for the DatabaseHandler and
     * ImageService calls inside the loop.
     */
    Context context = this;
    NotificationCompat.Builder notification;
    NotificationManager notificationManager;
    /**
     * One id is shared by showNotification, the progress updates and the final cancel. It differs
     * from the id 1 used by ManualUpdateShowsService, so the two notifications do not replace each
     * other.
     */
    private static final int MY_NOTIFICATION_ID = 2;

    /**
     * Tag names read from the XML record: the Series element and its fanart (header) and banner
     * (image) values.
     */
    static final String KEY_SERIES = "Series";
    static final String KEY_HEADER = "fanart";
    static final String KEY_IMAGE = "banner";

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once here because onHandleIntent reuses it for every progress update and for the
        // cancel.
        notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    public DownloadImagesService() {
        super("DownloadImages");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Starts as an empty list, so if GetAllShows throws, the loop runs zero times and the
        // notification is just shown and cancelled.
        ArrayList<Series> series = new ArrayList<>();
        try {
            series = DatabaseHandler.getInstance(this).GetAllShows();
        } catch (Exception ex) {
            Log.d("GetShowsToDownloadImagesFor", "" + ex.getMessage());
        }

        if (series == null) {
            return;
        }

        showNotification();

        for (int i = 0; i < series.size(); i++) {

            // Progress is i out of size. With 3 shows the bar reads 0/3, 1/3, 2/3, and it never
            // shows 3/3 because the notification is cancelled right after the loop.
            notification.setProgress(series.size(), i, false);
            notification.setContentText("for " + series.get(i).getName());
            notificationManager.notify(MY_NOTIFICATION_ID, notification.build());
            // A show needs no network work only when all three pieces are present. The image and
            // header checks also require the file to exist.
            if (hasHeader(series.get(i)) && hasImage(series.get(i)) && hasPoster(series.get(i)))
                continue;


            String url = String.format("http://thetvdb.com/api/YOUR_TVDB_API_KEY/series/%s/all/en.xml", series.get(i).getSeriesId());
            XMLParser parser = new XMLParser();
            String xml = parser.getXmlFromUrl(url); // getting XML from URL

            // An empty or failed download skips this show; the others still run.
            if (Utils.StringIsNullOrEmpty(xml))
                continue;

            Document doc = parser.getDomElement(xml); // getting DOM element
            if (doc == null) {
                continue;
            }

            NodeList nl = doc.getElementsByTagName(KEY_SERIES);

            if (nl == null)
                continue;

            boolean success;
            Series mySeries = new Series();
            mySeries.setSeriesId(series.get(i).getSeriesId());
            // The first Series element holds the show-level poster, banner and fanart values read
            // below.
            Element e = (Element) nl.item(0);

                // The poster is filled only when none is stored, and it is saved right away, so it
                // does not depend on the image downloads below succeeding.
                if (Utils.StringIsNullOrEmpty(series.get(i).getPoster())) {
                    try {
                        series.get(i).setPoster(parser.getValue(e, "poster"));
                        Log.d("Posters", "Saved for: " + series.get(i).getName());
                        DatabaseHandler.getInstance(context).SavePoster(series.get(i));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


            // success gates the header step. A thrown banner download skips both the header
            // download and the UpdateShowImage write for this show.
            success = true;
            //Download image

            if (!(hasImage(series.get(i)))) {
                String imageurl = parser.getValue(e, KEY_IMAGE);

                if (!imageurl.equals("")) {

                    try {
                        ImageService imageService = new ImageService();
                        // The banner file is named after the series id, while the header below
                        // uses id plus "_big", so the two files never overwrite each other.
                        mySeries.setImage(imageService.getBitmapFromURL(imageurl, series.get(i).getSeriesId(), context));
                    } catch (Exception ex) {
                        success = false;
                    }

                }

            }

            //Download header
            if (success) {

                if (!(hasHeader(series.get(i)))) {
                    String imageurl = parser.getValue(e, KEY_HEADER);
                    if (!imageurl.equals("")) {

                        try {
                            ImageService imageService = new ImageService();
                            mySeries.setHeader(imageService.getBitmapFromURL(imageurl, series.get(i).getSeriesId() + "_big", context));
                        } catch (Exception ex) {
                            Log.d("Error downloading header", "" + ex.getMessage());
                            success = false;
                        }

                    }
                }

                // mySeries only has the fields set that were downloaded in this pass, alongside
                // the series id.
                DatabaseHandler.getInstance(context).UpdateShowImage(mySeries);
            }


        }

        notificationManager.cancel(MY_NOTIFICATION_ID);
    }

    private void showNotification() {

        // Ongoing with setWhen(0) and setOnlyAlertOnce, so the repeated notify calls for progress
        // update the one entry without alerting again.
        notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setWhen(0)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setChannelId(Utils.generalNotificationChannel)

                .setContentTitle("Downloading images");

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(MY_NOTIFICATION_ID, notification.build());
    }

    /**
     * True only when a path is stored and the file exists. A stored path to a deleted file counts
     * as missing, so that image is downloaded again.
     */
    private boolean hasImage(Series series) {
        if (!Utils.StringIsNullOrEmpty(series.getImage())) {
            boolean exist = new ImageService().ImageDoExist(series.getImage());
            if (exist) {
                return true;
            }
        }

        return false;
    }

    private boolean hasHeader(Series series) {
        if (!Utils.StringIsNullOrEmpty(series.getHeader())) {
            boolean exist = new ImageService().ImageDoExist(series.getHeader());
            if (exist) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike the image checks, this only tests that the stored string is non-empty, not that a
     * file exists.
     */
    private boolean hasPoster(Series series) {
        return !Utils.StringIsNullOrEmpty(series.getPoster());
    }
}
