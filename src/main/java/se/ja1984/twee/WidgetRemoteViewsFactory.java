/*
 * Supplies the rows of a collection app widget. The constructor keeps the widget id from the
 * intent. On each onDataSetChanged the factory reads that widget's settings, a day-range choice
 * and a hide-watched flag kept under keys that end in the widget id. It then loads the episodes
 * airing within those days from the database and keeps the ones that pass the filter. getCount,
 * getViewAt and getItemId all read that list, so they only see rows after a refresh. Each row is
 * one widget_item layout carrying a fill-in intent with the episode id.
 */
package se.ja1984.twee;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

import se.ja1984.twee.models.WidgetEpisode;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.DateHelper;
import se.ja1984.twee.utils.Utils;

/**
 * The rows of one widget: its episodes airing within the chosen days, without the watched ones
 * when the widget hides them.
 */
public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context _context;
    private int appWidgetId;
    private ArrayList<WidgetEpisode> episodes = new ArrayList<WidgetEpisode>();
    private DateHelper dateHelper = new DateHelper();

    public WidgetRemoteViewsFactory(Context context, Intent intent) {
        _context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
    }

    /**
     * Runs on a binder thread, so the database is read here rather than in getViewAt.
     */
    @Override
    public void onDataSetChanged() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        // The stored value is an index into MyWidgetProvider.DAYS_TO_VIEW, not a day count; with
        // nothing saved it is 0, the first entry.
        int choice = prefs.getInt("days_to_view_" + appWidgetId, 0);
        // A configuration saved with no radio button checked stores -1; it lists today.
        int days = MyWidgetProvider.DAYS_TO_VIEW[choice < 0 || choice >= MyWidgetProvider.DAYS_TO_VIEW.length ? 0 : choice];
        boolean hideWatched = prefs.getBoolean("hide_watched_" + appWidgetId, false);

        // Utils.selectedProfile is static state shared with the rest of the app; here it is set
        // from the stored "Profile" value, default 1, before the query runs.
        Utils.selectedProfile = _context.getSharedPreferences("Twee", Context.MODE_PRIVATE).getInt("Profile", 1);

        // Filling a fresh list and assigning it at the end keeps the old rows in place until the
        // new ones are complete.
        ArrayList<WidgetEpisode> rows = new ArrayList<WidgetEpisode>();
        for (WidgetEpisode episode : DatabaseHandler.getInstance(_context).GetTodaysEpisodes(days)) {
            // An episode is dropped only when hideWatched and isWatched are both true; with
            // hideWatched false, all five of five loaded episodes stay.
            if (!(hideWatched && episode.isWatched()))
                rows.add(episode);
        }
        episodes = rows;
    }

    @Override
    public void onDestroy() {
        episodes.clear();
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        WidgetEpisode episode = episodes.get(position);
        RemoteViews row = new RemoteViews(_context.getPackageName(), R.layout.widget_item);
        row.setTextViewText(R.id.txtWidgetShow, episode.getShowName());
        row.setTextViewText(R.id.txtWidgetEpisode, dateHelper.Episodenumber(episode) + " " + episode.getTitle(true));
        row.setTextViewText(R.id.txtWidgetAired, dateHelper.DisplayDate(episode.getAired()));

        // DialogWidgetActivity looks the episode up by this id (GetEpisodeById).
        Intent fillIn = new Intent();
        // The id goes in as text, so the reader must use getStringExtra; the fill-in intent is
        // merged into the collection's pending intent template when this row is clicked.
        fillIn.putExtra("TweeExtra", "" + episode.getID());
        row.setOnClickFillInIntent(R.id.lnrWidgetItem, fillIn);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return episodes.get(position).getID();
    }

    @Override
    public boolean hasStableIds() {
        // True because getItemId returns the episode's database id rather than the position.
        return true;
    }
}
