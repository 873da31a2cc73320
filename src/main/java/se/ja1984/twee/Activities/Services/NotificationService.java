/*
 * Builds and posts the app's system notifications and pushes an unread count to a launcher content
 * provider, all through the one Context given at construction. Show-related notifications are
 * built inside AsyncTask subclasses, because their header images are fetched with Picasso's
 * blocking get(); the public send methods only start those tasks. The single-show and
 * multiple-show air-date notifications share notification id 0, so whichever is posted last
 * replaces the other. The new-show and the two error notifications use their own ids from Keys.
 * Each notification opens an activity and cancels itself when tapped.
 */
package se.ja1984.twee.Activities.Services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.ja1984.twee.Activities.MainActivity.MainActivity;
import se.ja1984.twee.OverviewActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.Keys;
import se.ja1984.twee.utils.Utils;

public class NotificationService {

    private Context _context;

    public NotificationService(Context context){
        _context = context;
    }

    /**
     * Does nothing when the badge setting in Utils is off. Otherwise it counts today's airing
     * episodes through ShowService and inserts that count, as a string, into a launcher's
     * unread-count provider under a tag naming the main activity component. For 4 episodes the row
     * holds count "4".
     */
    public void updateUnwatchedCounter(){
        if (!Utils.displayUnwatchedBadge)
            return;

        try {
            ShowService showService = new ShowService(_context);
            int number =  showService.getNumberOfEpisodesAiringToday();

            ContentValues v = new ContentValues();
            v.put("tag", "se.ja1984.twee/se.ja1984.twee.Activities.MainActivity.MainActivity");
            v.put("count", number+"");

            // When no provider is registered for this URI, the resolver throws
            // IllegalArgumentException, which is caught below and ignored. Any other failure is
            // reported through Utils.reportError.
            _context.getContentResolver().insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"),v);
        }catch (IllegalArgumentException ex){
            // Not using Nova Launcher
        }catch (Exception exc){
            Utils.reportError(exc);
            exc.printStackTrace();
        }
    }

    /**
     * Removes a posted notification by the id it was posted with: 0 for the air-date
     * notifications, or the Keys constants used by the other methods.
     */
    public void cancelNotification(int id) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) _context.getSystemService(ns);
        mNotificationManager.cancel(id);
    }

    // Shows a notificaiton with a show is preset
    // As exteded version with bigpicture is not available pre jelly bean
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void sendNotification(Series series) {
        new ShowNotificationTask().execute(series);
    }

    // Displays that multiiple series has new air dates, to not spam the user
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void sendMultipleShowsNotification(ArrayList<Series> series){
        // Pass every show with a new date in one list. The list size becomes both the count in the
        // title and the notification number.
        new ShowMultipleShowsNotificationTask().execute(series);
    }

    public void sendNewShowNotification(Series show) {
        // This is posted under Keys.NEWSHOW_NOTIFICATION, so it does not replace an air-date
        // notification on id 0.
        new ShowNewShowNotificationTask().execute(show);
    }

    /**
     * Posts a sign-in failure notice that opens MainActivity when tapped. The same Keys constant
     * serves as request code and notification id, so a repeat call replaces the earlier notice
     * instead of stacking. FLAG_CANCEL_CURRENT swaps in a fresh PendingIntent.
     */
    public void showBadLoginNotification(){
        Intent intent = new Intent(_context, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(_context, Keys.TRAKT_BAD_SIGNIN_NOTIFCATION, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

        Resources res = _context.getResources();

        Notification.Builder builder = new Notification.Builder(_context);
        builder.setContentIntent(pIntent)
                .setSmallIcon(R.drawable.notification_error)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_trakt_logo))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(res.getString(R.string.trakt_bad_signin))
                .setContentText(res.getString(R.string.trakt_bad_signin_text));
        // Channels exist only from Android O on; on older versions the notification is posted
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId(Utils.generalNotificationChannel);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(_context.getResources().getColor(R.color.twee_orange_light));
        }

        Notification n = builder.getNotification();

        nm.notify(Keys.TRAKT_BAD_SIGNIN_NOTIFCATION, n);
    }
    /**
     * Same layout as showBadLoginNotification, under its own Keys id. traktId fills the
     * placeholder in the text resource, so the user sees which show the delete failed for.
     */
    public void showCouldNotdeleteFromTrakt(String traktId){
        Intent intent = new Intent(_context, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(_context, Keys.TRAKT_DELTESHOW_FAIL, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

        Resources res = _context.getResources();

        Notification.Builder builder = new Notification.Builder(_context);
        builder.setContentIntent(pIntent)
                .setSmallIcon(R.drawable.notification_error)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_trakt_logo))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(res.getString(R.string.trakt_showdelete_fail))
                .setContentText(String.format(res.getString(R.string.trakt_showdelete_fail_text), traktId));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId(Utils.generalNotificationChannel);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(_context.getResources().getColor(R.color.twee_orange_light));
        }

        Notification n = builder.getNotification();

        nm.notify(Keys.TRAKT_DELTESHOW_FAIL, n);
    }

    /**
     * Chooses the tap target: MainActivity when seriesid is null (the multiple-show case),
     * otherwise OverviewActivity with the id under the "SeriesId" extra. Both use request code 0
     * with FLAG_CANCEL_CURRENT, so each call cancels the earlier PendingIntent for the same
     * activity and the new extras take effect. The id-0 notification that carried the old intent
     * is replaced at the same moment.
     */
    private PendingIntent getPendingIntent(String seriesid) {
        PendingIntent contentIntent;
        if(seriesid == null){
            Intent intent = new Intent(_context, MainActivity.class);

            contentIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        }else{
            Intent resultIntent = new Intent(_context, OverviewActivity.class);
            resultIntent.putExtra("SeriesId", seriesid);

            contentIntent = PendingIntent.getActivity(_context, 0, resultIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return contentIntent;
    }

    // Background task to create the notification
    private class ShowNotificationTask extends AsyncTask<Series, Void, Void> {
        /**
         * Runs on a background thread, so the blocking image fetch stays off the main thread. Only
         * series[0] is used. Any failure outside the image load is printed, and nothing is posted.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        protected Void doInBackground(Series... series) {
            try{
                // The title reads, for example, "Name has a new date". The content text is a
                // string resource followed directly by the next air date.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(_context)
                                .setContentTitle(series[0].getName() + " has a new date")
                                .setContentText(_context.getString(R.string.notificaiton_new_air_date) + series[0].getNextAirDate())
                                .setAutoCancel(true)
                                 .setChannelId(Utils.generalNotificationChannel)
                                .setSmallIcon(R.drawable.notification_icon);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setColor(_context.getResources().getColor(R.color.twee_orange_light));
                }

                mBuilder.setContentIntent(getPendingIntent(series[0].getSeriesId()));

                NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                // get() blocks and must not run on the main thread. If loading fails the
                // notification is posted without the picture.
                try {
                    Bitmap bigPicture = Picasso.with(_context).load(series[0].getHeaderFull()).get();
                    bigStyle.bigPicture(bigPicture);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The summary is shown under the picture when the notification is expanded.
                bigStyle.setSummaryText(_context.getString(R.string.notificaiton_new_air_date) + series[0].getNextAirDate());
                mBuilder.setStyle(bigStyle);


                NotificationManager mNotificationManager =
                        (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 0 is shared with the multiple-show notification, so this replaces that
                // notification if it is showing.
                mNotificationManager.notify(0, mBuilder.build());
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

    }

    private class ShowNewShowNotificationTask extends AsyncTask<Series, Void, Void>{
        /**
         * Posts the added-to-collection notice for series[0], with its own request code and id.
         * Here the header image is fetched while the builder is made, with no inner catch. If
         * loading fails, the exception reaches the outer catch and no notification is posted.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        protected Void doInBackground(Series... series) {
            try{
                NotificationManager mNotifyMgr = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);


                Intent resultIntent = new Intent(_context, OverviewActivity.class);
                resultIntent.putExtra("SeriesId", series[0].getSeriesId());
                // Its own request code keeps it apart from the air-date intents on request code 0;
                // FLAG_UPDATE_CURRENT gives it this show's extras.
                PendingIntent contentIntent = PendingIntent.getActivity(_context, Keys.NEWSHOW_NOTIFICATION, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(_context)
                                .setSmallIcon(R.drawable.notification_icon)
                                .setAutoCancel(true)
                                .setContentTitle(series[0].getName() + " was added to your collection")
                                .setChannelId(Utils.generalNotificationChannel)
                                .setStyle(new NotificationCompat.BigPictureStyle()

                                        .bigPicture(Picasso.with(_context).load(series[0].getHeaderFull()).get()));

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setColor(_context.getResources().getColor(R.color.twee_orange_light));
                }

                mBuilder.setContentIntent(contentIntent);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setColor(_context.getResources().getColor(R.color.twee_orange_light));
                }

                mNotifyMgr.notify(Keys.NEWSHOW_NOTIFICATION, mBuilder.build());
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

    }

    // Background task for creating and showing a multiple shows has new air dates notificaiton
    private class ShowMultipleShowsNotificationTask extends AsyncTask<ArrayList<Series>, Void, Void> {
        /**
         * Builds one inbox-style summary for all shows in series[0] that opens MainActivity when
         * tapped. The title format receives the list size and setNumber shows the same count:
         * three shows give a title filled with 3 and the number 3.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        protected Void doInBackground(ArrayList<Series>... series) {
            try {
                Integer count = series[0].size();

                NotificationCompat.Builder mArchiveNotification =
                        new NotificationCompat.Builder(_context)
                                .setContentTitle(String.format(_context.getResources().getString(R.string.notificaiton_new_air_dates_title), series[0].size()))
                                .setChannelId(Utils.generalNotificationChannel)
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.notification_icon);


                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mArchiveNotification.setColor(_context.getResources().getColor(R.color.twee_orange_light));
                }


                mArchiveNotification.setContentIntent(getPendingIntent(null));

                NotificationCompat.InboxStyle inboxStyle =
                        new NotificationCompat.InboxStyle();



                // One inbox line per show. The resource text joined with the air date forms the
                // format pattern, and the show name fills its placeholder.
                for (Series serie : series[0]) {

                    String logg = String.format(_context.getString(R.string.notificaiton_new_air_date_title) + serie.getNextAirDate(), serie.getName());
                    inboxStyle.addLine(logg);
                }

                mArchiveNotification.setStyle(inboxStyle);
                mArchiveNotification.setNumber(count);

                NotificationManager mNotificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 0 is the same as the single-show notification, which this replaces.
                mNotificationManager.notify(0, mArchiveNotification.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
